package util

/** The value, or [default] when it is null. */
fun Boolean?.orDefault(default: Boolean = false): Boolean = this ?: default
