package app.amount

import app.payment.CalculatorPrecision

/** Parses keyed amount text with its decimal position into minor units (see CalculatorPrecision.parseAmount). */
object AmountParser {
    fun parse(value: String, decimalPosition: Int): Long = CalculatorPrecision.parseAmount(value, decimalPosition)
}
