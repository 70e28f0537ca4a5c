package app.date

/**
 * ifBlank whose fallback receives the (blank) value itself, as RequestUtils.getXDeviceId writes it:
 * a value that isn't blank is returned as is.
 */
internal inline fun String.ifBlank(defaultValue: (String) -> String): String =
    if (isBlank()) defaultValue(this) else this
