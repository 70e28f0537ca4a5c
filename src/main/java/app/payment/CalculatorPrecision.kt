/*
 * Turns typed money text into a whole number by dropping every non-digit and keeping only the
 * leading digits the position allows; the shop's decimal places and zero pattern are read from
 * MoneyFormatter.
 */
package app.payment

import java.math.BigDecimal
import kotlin.math.pow

object CalculatorPrecision {

    /** Decimal places amounts are keyed in with (the shop's). */
    val decimalPlaces: Int
        get() = app.common.util.MoneyFormatter.decimalPlaces

    fun zeroPlaces(): String = app.common.util.MoneyFormatter.zeroPlaces()

    fun toAmount(money: String, decimalPosition: Int): Long = parseAmount(money, decimalPosition)

    fun parseAmount(
        money: String,
        decimalPosition: Int
    ): Long {
        if (money.isEmpty()) return 0L

        val cleared = buildString {
            money.forEach {
                if (it.isDigit()) append(it)
            }
        }

        if (cleared.isBlank()) return 0L

        // Keeps the first decimalPosition digits: "12.34" with position 2 gives "1234", scale 4 -
        // 2 = 2, 1234 / 100 = 12.34, truncated to 12; a position below zero or at least the digit
        // count keeps every digit.
        val scale = if (
            decimalPosition < 0 ||
            decimalPosition >= cleared.length
        ) {
            0
        } else {
            cleared.length - decimalPosition
        }

        return (BigDecimal(cleared).longValue() /
                10.0.pow(scale.toDouble())).toLong()
    }

}
