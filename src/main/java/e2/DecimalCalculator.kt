package e2

import java.math.BigDecimal
import java.math.RoundingMode

/** The checkout's decimal arithmetic under the name the checkout view model uses (see decimal.DecimalMath). */
object DecimalCalculator {
    fun roundingMode(): RoundingMode = decimal.DecimalMath.roundingMode()
    fun round(value: BigDecimal, mode: RoundingMode = roundingMode()): Long = decimal.DecimalMath.round(value, mode)
    fun multiply(a: BigDecimal, b: BigDecimal): BigDecimal = decimal.DecimalMath.multiply(a, b)
    fun divide(a: BigDecimal, b: BigDecimal): BigDecimal = decimal.DecimalMath.divide(a, b)
}
