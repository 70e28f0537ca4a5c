/*
 * Turns integer amounts held in minor units, and weights held as integer thousandths, into display
 * text, and turns text back into numbers. The singleton's mutable settings (separators, digit
 * counts, factor digits, currency code) feed every method, so they must be set before formatting,
 * and a change affects all later calls. Each formatter builds a DecimalFormat pattern with
 * buildPattern, applies US symbols overridden by the configured separators, and divides the stored
 * integer by moneyFactor or weightFactor. formatMoney then places a currency symbol looked up from
 * the code, and the wrappers add signs, null handling or string input on top.
 */
package app.common.util

import android.annotation.SuppressLint
import com.fensaren.module_common.utils.PriceStrCurrencySymbolEnum
import java.math.BigDecimal
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale
import kotlin.math.abs
import kotlin.math.pow

@Suppress("MemberVisibilityCanBePrivate")
object MoneyFormatter {
    var enabled = false

    var currencySymbol = ""
    /**
     * Default fraction digits for buildPattern, formatZero, parseNumber and formatDouble, and the
     * digits shown by formatMoney and formatNumber.
     */
    var decimalPlaces = 2 // 小数点后位数
    /**
     * Only the first character is used as a format symbol, so an empty value makes first() throw;
     * parseNumber turns that into 0.0, while the other formatters pass it on.
     */
    var decimalSeparator = "."
    var groupingSeparator = ","
    /**
     * The setter is private, so only code inside this object can change it; it sets both the
     * divisor in weightFactor (3 gives 1000.0) and the digits formatWeight shows.
     */
    var weightPlaces = 3 // 克数小数点后位数
        private set
    /**
     * Kept apart from decimalPlaces: this sets the divisor for stored Longs (2 gives 100, so 12345
     * reads as 123.45), while decimalPlaces only sets how many digits are printed.
     */
    var moneyPlaces = 2 // 金额转化系数的小数位数
    var currencyList: List<String> = listOf()
    private var zeroText = "0" // 零的显示方式

// 不固化分： "#,##0.##"
    // 固化分 "#,##0.00"
    fun buildPattern(solid: Boolean = true, decimalPlaces: Int = MoneyFormatter.decimalPlaces): String {
        val builder = StringBuilder()
        builder.append("#,##0")
        if (decimalPlaces > 0) {
            builder.append(".")
            for (i in 0 until decimalPlaces) {
                if (solid) {
                    builder.append("0")
                }
                else {
                    builder.append("#")
                }
            }
        }
        return builder.toString()
    }

    /**
     * Builds the text by hand instead of using DecimalFormat: with solid, 2 places and ".", it
     * gives "0.00", and zeroText is repeated once per place.
     */
    @Suppress("SameParameterValue")
    fun formatZero(
        solid: Boolean = true,
        decimalPlaces: Int = MoneyFormatter.decimalPlaces,
        decimalSeparator: String = MoneyFormatter.decimalSeparator
    ): String {
        return if (solid) {
            if (decimalPlaces <= 0) {
                zeroText
            }
            else {
                "${zeroText}${decimalSeparator}${zeroText.repeat(decimalPlaces)}"
            }
        }
        else {
            zeroText
        }
    }

    /**
     * The JvmName keeps the property getter from clashing with the explicit getCurrencySign()
     * function, which has the same JVM signature.
     */
    @get:JvmName("currencySignValue")
    val currencySign: String
        get() = PriceStrCurrencySymbolEnum.findSymbol(currencySymbol)

    /** currencySign under the name other callers use. */
    fun getCurrencySign(): String = currencySign

    /**
     * Returns 1.0 when weightPlaces is 0 or negative, so weights are then shown undivided.
     */
    fun weightFactor(): Double {
        val bonus = if (weightPlaces > 0) {
            10.0.pow(weightPlaces)
        } else 1.0

        return bonus
    }

    /**
     * The default of 2 gives 100.0; 0 or less gives 1.0, so amounts are shown as stored.
     */
    fun moneyFactor(): Double {
        val bonus = if (moneyPlaces > 0) {
            10.0.pow(moneyPlaces)
        } else 1.0

        return bonus
    }

    fun moneyFactorBigDecimal(): BigDecimal {
        // Going through the Double's text gives BigDecimal "100.0" (scale 1) rather than an exact
        // binary expansion.
        return moneyFactor().toString().toBigDecimal()
    }

    /**
     * With the default moneyPlaces of 2, this returns "00".
     */
    fun zeroPlaces(): String {
        return if (moneyPlaces > 0) {
            "0".repeat(moneyPlaces)
        }
        else ""
    }

    /**
     * 解析带分隔符的数字字符串，失败时返回 0.0
     */
    fun parseNumber(separatorNumber: String, decimalPlaces: Int = MoneyFormatter.decimalPlaces, solid: Boolean = false): Number {
        // Format.parse reads only the leading number, so "12abc" gives 12. The result is a Long
        // when the value is whole ("1,234" gives 1234) and a Double otherwise. An unparseable
        // string or an empty separator gives 0.0.
        return try {
            val pattern = buildPattern(solid, decimalPlaces)
            val symbols = DecimalFormatSymbols(Locale.US).apply {
                zeroDigit = '0'
                decimalSeparator = MoneyFormatter.decimalSeparator.first()
                groupingSeparator = MoneyFormatter.groupingSeparator.first()
            }
            DecimalFormat(pattern, symbols).parse(separatorNumber) ?: 0.0
        } catch (e: Exception) {
            0.0
        }
    }

    @SuppressLint("DefaultLocale")
    fun formatMoney(money: Long, pattern: String? = null, currencyCode: String = currencySymbol): String {
        val pattern = pattern ?: buildPattern(true, decimalPlaces)
        val format = DecimalFormat()
        val symbols = DecimalFormatSymbols(Locale.US).apply {
            zeroDigit = '0'
            decimalSeparator = MoneyFormatter.decimalSeparator.first()
            groupingSeparator = MoneyFormatter.groupingSeparator.first()
        }
        format.decimalFormatSymbols = symbols
        format.applyPattern(pattern)
        // Long divided by Double gives a Double, so 123456 with factor 100 formats as "1,234.56";
        // values beyond a double's 53-bit mantissa are no longer exact.
        val amount = format.format(money / moneyFactor())

        val symbol = PriceStrCurrencySymbolEnum.findSymbol(currencyCode)
        // An empty lookup result puts the code and a space in front ("XYZ 1,234.56"), a symbol
        // containing a space goes after the amount, and any other symbol goes in front with no
        // gap.
        return when {
            symbol.isEmpty() -> {
                "$currencyCode $amount"
            }

            symbol.contains(' ') -> {
                "$amount$symbol"
            }

            else -> {
                "$symbol$amount"
            }
        }
    }

    /** formatMoney under the name other callers use. */
    fun format(money: Long): String = formatMoney(money)

    @SuppressLint("DefaultLocale")
    fun formatString(moneyStr: String): String {
        return try {
            // toLongOrNull gives null instead of throwing, so "12.5" or blank text returns "".
            val long = moneyStr.toLongOrNull()
            long?.let { formatMoney(it) } ?: ""
        } catch (e: NumberFormatException) {
            println("toLong: Conversion failed with exception")
            ""
        }
    }

    @SuppressLint("DefaultLocale")
    fun formatNumber(money: Long, solid: Boolean = true): String {
        // This is the formatMoney number with no symbol; solid false drops trailing zeros, so
        // 12300 gives "123".
        val pattern = buildPattern(solid, decimalPlaces)
        val format = DecimalFormat()
        val symbols = DecimalFormatSymbols(Locale.US).apply {
            zeroDigit = '0'
            decimalSeparator = MoneyFormatter.decimalSeparator.first()
            groupingSeparator = MoneyFormatter.groupingSeparator.first()
        }
        format.decimalFormatSymbols = symbols
        format.applyPattern(pattern)
        return format.format(money / moneyFactor())
    }

    @SuppressLint("DefaultLocale")
    fun formatWithSign(money: Long?, sign: String? = null, withoutSymbol: Boolean = false, solid: Boolean = true, currencyCode: String = currencySymbol): String {
        // A null amount shows as "-". When a sign is given, the absolute value is formatted and
        // the sign placed in front, so -500 with "-" and symbol "$" gives "-$5.00"; without a
        // sign, DecimalFormat's minus lands after the symbol: "$-5.00".
        return if (money == null) "-"
        else {
            val money = if (sign == null) money else abs(money)
            // Only the withoutSymbol path honours solid; the symbol path always uses formatMoney's
            // fixed-digit default pattern.
            val str = if (withoutSymbol) formatNumber(money, solid) else formatMoney(money, currencyCode = currencyCode)
            if (sign == null) str else "$sign$str"
        }
    }

    @SuppressLint("DefaultLocale")
    fun formatDouble(number: Double, decimalPlaces: Int = MoneyFormatter.decimalPlaces, solid: Boolean = false): String {
        val pattern = buildPattern(solid, decimalPlaces)
        val format = DecimalFormat()
        val symbols = DecimalFormatSymbols(Locale.US).apply {
            zeroDigit = '0'
            decimalSeparator = MoneyFormatter.decimalSeparator.first()
            groupingSeparator = MoneyFormatter.groupingSeparator.first()
        }
        format.decimalFormatSymbols = symbols
        format.applyPattern(pattern)
        return format.format(number)
    }

// 格式化克量，只显示小数点后3位
    @SuppressLint("DefaultLocale")
    fun formatWeight(weight: Long, solid: Boolean = true): String {
        val pattern = buildPattern(solid, weightPlaces)
        val format = DecimalFormat()
        val symbols = DecimalFormatSymbols(Locale.US).apply {
            zeroDigit = '0'
            decimalSeparator = MoneyFormatter.decimalSeparator.first()
            groupingSeparator = MoneyFormatter.groupingSeparator.first()
        }
        format.decimalFormatSymbols = symbols
        format.applyPattern(pattern)
        return format.format(weight / weightFactor())
    }

    /**
     * Decimal text from a terminal (e.g. "12.34") to minor units with [factor] (100.0 for cents);
     * text that is not a number gives 0.
     */
    fun toCents(amount: String, factor: Double): Long {
        // BigDecimal avoids binary rounding of the text; HALF_UP means "12.345" with factor 100
        // becomes 1234.5 and then 1235. Blank or non-numeric text gives 0.
        val value = amount.trim().toBigDecimalOrNull() ?: return 0L
        return value.multiply(BigDecimal.valueOf(factor)).setScale(0, java.math.RoundingMode.HALF_UP).toLong()
    }

    fun isSpecialRegion(): Boolean {
        // Only the first two characters of the code are compared, so "IDR" matches "ID"; a code
        // shorter than two characters is compared whole.
        val symbol = currencySymbol.take(2)
        return symbol in listOf("ID", "MY", "PH", "TR")
    }


}
