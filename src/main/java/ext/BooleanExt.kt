package ext

/** true only for a non-null true. */
fun Boolean?.isTrue(): Boolean = this == true
