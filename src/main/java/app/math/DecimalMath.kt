/*
 * Forwards multiply and divide unchanged to decimal.DecimalMath; when the caller omits them,
 * divide uses scale 10 and HALF_UP rounding.
 */
package app.math

import java.math.BigDecimal
import java.math.RoundingMode

/** decimal.DecimalMath under the name some files import. */
object DecimalMath {
    fun multiply(a: BigDecimal, b: BigDecimal): BigDecimal = decimal.DecimalMath.multiply(a, b)
    fun divide(a: BigDecimal, b: BigDecimal, scale: Int = 10, mode: RoundingMode = RoundingMode.HALF_UP): BigDecimal =
        decimal.DecimalMath.divide(a, b, scale, mode)
}
