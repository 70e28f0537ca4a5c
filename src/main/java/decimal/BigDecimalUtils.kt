package decimal

import java.math.BigDecimal

/** BigDecimal helpers under the name some checkout files import. */
object BigDecimalUtils {
    fun multiply(a: BigDecimal, b: BigDecimal): BigDecimal = DecimalMath.multiply(a, b)
}
