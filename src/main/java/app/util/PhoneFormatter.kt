/*
 * Reformats digit strings for display. Every function first drops non-digit characters, except
 * formatPercent, which formats a Double using the config locale and country.
 */
package app.util

import java.text.NumberFormat
import java.util.Locale

object PhoneFormatter {
    /**
     * The result is three digits, then an optional group of three, then groups of up to four. For
     * example, "5551234567" becomes "555-123-4567", "55512" becomes "555-12", and "555123456789"
     * becomes "555-123-4567-89".
     */
    fun formatPhoneNumber(input: String): String {
        val digits = input.filter { it.isDigit() }
        return when {
            digits.length < 3 -> digits
            else -> buildString {
                append(digits.substring(0, 3))
                var i = 3
                if (digits.length >= 6) {
                    append("-")
                    append(digits.substring(3, 6))
                    i = 6
                }
                while (i < digits.length) {
                    val end = minOf(i + 4, digits.length)
                    append("-")
                    append(digits.substring(i, end))
                    i = end
                }
            }
        }
    }

    fun maskPhoneNumber(input: String): String {
        val digits = input.filter { it.isDigit() }
        // The emptiness test uses the raw input, so "abc" gives "****".
        return if (input.isEmpty()) "" else "****${digits.takeLast(4)}"
    }

    /**
     * Each group of four digits is prefixed with a space, so "12345678" becomes " 1234 5678", with
     * a leading space.
     */
    fun formatWithSpaces(input: String): String {
        val digits = input.filter { it.isDigit() }
        return if (digits.length < 4) digits
        else buildString {
            var i = 0
            while (i < digits.length) {
                val end = minOf(i + 4, digits.length)
                append(" ")
                append(digits.substring(i, end))
                i = end
            }
        }
    }

    fun formatPercent(num: Double, digits: Int): String {
        val format = NumberFormat.getPercentInstance(Locale(FlavorUtil.getLocale(), FlavorUtil.getCountryCode()))
        // Setting the minimum also raises the maximum if needed, so in en-US 0.125 with 1 digit
        // gives "12.5%".
        format.minimumFractionDigits = digits
        return format.format(num)
    }
}
