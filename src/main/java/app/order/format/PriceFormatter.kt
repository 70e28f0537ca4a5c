package app.order.format

import app.common.util.MoneyFormatter
import kotlin.math.abs

fun formatSignedPrice(price: Long?): String {
    return if (price == null) {
        "-"
    } else {
        val formatted = MoneyFormatter.formatMoney(abs(price))
        // Positive prices get "- " and zero or negative get "+ ", so 500 gives "- " plus the
        // formatted 500, and -500 gives "+ " plus the formatted 500.
        if (price > 0) {
            "- $formatted"
        } else {
            "+ $formatted"
        }
    }
}

/**
 * Formats a price with optional negative sign
 *
 * @param price The price to format
 * @param isNegative Whether to add a negative sign
 */
fun formatPrice(price: Long?, isNegative: Boolean = false) =
    if (price == null) {
        "-"
    } else {
        // Unlike formatSignedPrice, the minus is added with no space, and a negative price is
        // passed to formatMoney as it is.
        MoneyFormatter.formatMoney(price).let { "${if (isNegative) "-" else ""}$it" }
    }
