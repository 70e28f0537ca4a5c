package app.extensions

/** True for a non-null, non-zero amount. */
fun Long?.isNonZero(): Boolean = this != null && this != 0L

fun Int?.isNonZero(): Boolean = this != null && this != 0
