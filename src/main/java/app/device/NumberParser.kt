/*
 * String extensions that give zero instead of throwing, so "12.5".parseIntOrZero() returns 0.
 */
package app.device

object NumberParser {
    fun String.parseFloatOrZero(): Float = runCatching { this.toFloat() }.getOrDefault(0F)

    fun String.parseIntOrZero(): Int = runCatching { this.toInt() }.getOrDefault(0)
}
