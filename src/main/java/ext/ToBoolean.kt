package ext

/** true only for a non-null true (the bar tab page's name for it). */
fun Boolean?.toBoolean(): Boolean = this == true
