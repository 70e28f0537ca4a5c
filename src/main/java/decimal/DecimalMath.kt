package decimal

import app.common.util.MoneyFormatter
import com.fensaren.data.checkout.fee.model.CurrencySetting
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * Decimal arithmetic for money amounts (minor units) and percentages, rounded the way the shop's
 * amounts are rounded.
 */
object DecimalMath {

    /** How amounts are rounded to whole minor units. */
    fun roundingMode(): RoundingMode = RoundingMode.HALF_UP

    /** [value] rounded to a whole minor unit. */
    fun round(value: BigDecimal, mode: RoundingMode = roundingMode()): Long =
        value.setScale(0, mode).toLong()

    fun multiply(a: BigDecimal, b: BigDecimal): BigDecimal = a.multiply(b)

    /** a / b with [scale] decimals; dividing by zero gives zero. */
    fun divide(a: BigDecimal, b: BigDecimal, scale: Int = 10, mode: RoundingMode = RoundingMode.HALF_UP): BigDecimal {
        if (b.signum() == 0) return BigDecimal.ZERO
        return a.divide(b, scale, mode)
    }

    /**
     * The amount a calculator entry stands for. With [selectedOption] "percent" the entry is a
     * percentage scaled by the money factor (10% with two decimals is "1000") and the result is
     * that percentage of [amountToPay]; otherwise the entry is already an amount in minor units.
     */
    fun calculateAmount(
        selectedOption: String,
        customAmount: String,
        currencySetting: CurrencySetting,
        amountToPay: Long,
    ): Long {
        val input = customAmount.toBigDecimalOrNull() ?: return 0L
        return if (selectedOption == "percent") {
            val factor = BigDecimal.TEN.pow(currencySetting.decimalPlaces.coerceAtLeast(0))
            val percent = divide(input, factor)
            round(multiply(BigDecimal.valueOf(amountToPay), percent).divide(BigDecimal(100)))
        } else {
            input.toLong()
        }
    }

    /** A decimal amount in major units (e.g. 12.34) as minor units (1234). */
    fun toCents(amount: BigDecimal, currencySetting: CurrencySetting): Long =
        round(amount.movePointRight(currencySetting.decimalPlaces.coerceAtLeast(0)))

    /** The money factor of the shop's currency as a decimal (100 for two decimals). */
    fun moneyFactor(): BigDecimal = MoneyFormatter.moneyFactorBigDecimal()

    /** [inputAmountKey] as a percentage (opr "percent") of [baseAmount], or an amount. */
    fun calculatePercentValue(opr: String, inputAmountKey: String, targetCs1: CurrencySetting, baseAmount: Long): Long =
        calculateAmount(opr, inputAmountKey, targetCs1, baseAmount)

    /** [percent] (scaled by the money factor) of [originalAmount]; factorType "percent". */
    fun percentToAmount(percent: String, currencySetting: CurrencySetting, originalAmount: Long, factorType: String): Long =
        calculateAmount(factorType, percent, currencySetting, originalAmount)

    fun percentToPoints(percentage: BigDecimal, factor: BigDecimal): BigDecimal = multiply(percentage, factor)
}
