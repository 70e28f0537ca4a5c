package e2

import com.fensaren.data.checkout.fee.model.CurrencySetting
import java.math.BigDecimal
import java.math.RoundingMode

/** decimal.DecimalMath under the name some checkout files import. */
object DecimalMath {
    fun multiply(a: BigDecimal, b: BigDecimal): BigDecimal = decimal.DecimalMath.multiply(a, b)
    fun divide(a: BigDecimal, b: BigDecimal, scale: Int = 10, mode: RoundingMode = RoundingMode.HALF_UP): BigDecimal =
        decimal.DecimalMath.divide(a, b, scale, mode)

    /** [percent] (scaled by the money factor) of [originalAmount]; factorType "percent". */
    fun percentToAmount(percent: String, currencySetting: CurrencySetting, originalAmount: Long, factorType: String): Long =
        decimal.DecimalMath.calculateAmount(factorType, percent, currencySetting, originalAmount)
}
