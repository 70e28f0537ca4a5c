package math

import com.fensaren.data.checkout.fee.model.CurrencySetting
import java.math.BigDecimal
import java.math.RoundingMode

/** decimal.DecimalMath under the name some files import. */
object DecimalMath {
    fun multiply(a: BigDecimal, b: BigDecimal): BigDecimal = decimal.DecimalMath.multiply(a, b)
    fun divide(a: BigDecimal, b: BigDecimal, scale: Int = 10, mode: RoundingMode = RoundingMode.HALF_UP): BigDecimal =
        decimal.DecimalMath.divide(a, b, scale, mode)
    fun percentOf(percentage: BigDecimal, amount: BigDecimal): BigDecimal = multiply(percentage, amount)
    fun calculateAmount(selectedOption: String, customAmount: String, currencySetting: CurrencySetting, amountToPay: Long): Long =
        decimal.DecimalMath.calculateAmount(selectedOption, customAmount, currencySetting, amountToPay)
    fun toCents(amount: BigDecimal, currencySetting: CurrencySetting): Long = decimal.DecimalMath.toCents(amount, currencySetting)
}
