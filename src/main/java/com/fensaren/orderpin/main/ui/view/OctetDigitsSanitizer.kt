/*
 * Reduces text to at most three digits forming a number from 0 to 255, and returns an empty string
 * otherwise.
 */
package com.fensaren.orderpin.main.ui.view

internal object OctetDigitsSanitizer : (String) -> String {
    override fun invoke(input: String): String {
        // For example, "2.5x67" becomes "256", fails the range check and yields "", while "19a2"
        // yields "192".
        return input
            .replace(".", "")
            .filter { it.isDigit() }
            .take(3)
            .takeIf { it.toIntOrNull() in 0..255 }
            .orEmpty()
    }
}
