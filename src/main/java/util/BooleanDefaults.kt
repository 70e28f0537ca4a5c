package util

/** The value, or [default] when it is null. */
fun Boolean?.orDefault(default: Boolean = false): Boolean = this ?: default

/** The flag as a plain Boolean: true only when it is true. */
val Boolean?.bool: Boolean get() = this == true
