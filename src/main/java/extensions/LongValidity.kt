package extensions

/** A time or id given as epoch milliseconds / a number counts as set when it is present and positive. */
fun Long?.isValid(): Boolean = this != null && this > 0
