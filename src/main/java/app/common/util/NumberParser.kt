/*
 * Cleans a typed amount string and turns it into a ResultValue. The result holds the cleaned text,
 * the digit counts on each side of the separator, and the amount as a Long scaled to the given
 * number of decimal places.
 */
package app.common.util

import app.math.DecimalMath
import java.math.BigDecimal
import kotlin.math.pow

object NumberParser {
    /**
     * 解析数字
     * @param value 输入数字：字符串
     * @param decimal_separator 小数点分隔符 ,或 .
     * @param decimal_places 小数位数
     */
    fun parseNumber(
        value: String,
        // 保留小数点
        decimal_separator: String = MoneyFormatter.decimalSeparator,
        // 保留的小数位数
        decimal_places: Int = MoneyFormatter.decimalPlaces
    ): ResultValue {
        val verifyRegex = StringBuilder()
        val regex = "0123456789$decimal_separator"
        // Drops every character that is neither a digit nor the separator, so 1,234.567 with
        // separator . becomes 1234.567.
        for (i in value.indices) {
            if (regex.contains(value[i])) {
                verifyRegex.append(value[i])
            }
        }

        var regexValue = verifyRegex.toString()
        var intRegexString = regexValue
        var fractionalRegexString = ""
        val p = regexValue.indexOf(decimal_separator)
        // Splits at the first separator, removes any further separators from the fraction and cuts
        // it to decimal_places, so 1234.567 with 2 places becomes 1234.56.
        if (p > 0) {
            intRegexString = regexValue.subSequence(0, p).toString()
            if ((p + 1) < regexValue.length) {
                // 小数位数数值
                val fractionalValue = regexValue.subSequence(p + 1, regexValue.length).toString().replace(decimal_separator, "")
                if (fractionalValue.isNotEmpty() && decimal_places > 0) {
                    fractionalRegexString = fractionalValue
                        .subSequence(0, if (decimal_places > fractionalValue.length) fractionalValue.length else decimal_places).toString()
                }
            }
            regexValue = "$intRegexString$decimal_separator${fractionalRegexString}"
        }

        // Counts come from the cut parts, so 1234.56 gives intPlaces 4 and decimalPlaces 2.
        val resultValue = ResultValue().apply {
            this.decimalPlaces = fractionalRegexString.length
            this.intPlaces = intRegexString.length
        }

        var realValue:Long? = null
        // With no decimal places allowed, realValue stays null.
        if (decimal_places > 0) {
            // 返回小数位数正常处理
            if (fractionalRegexString.isNotEmpty()) {
                // Pads the scaled value out to decimal_places: 12.5 with 2 places gives 125 times
                // 10, that is 1250.
                val decimalPlacesDiff = decimal_places - fractionalRegexString.length
                realValue = "$intRegexString$fractionalRegexString".toLong() * 10.0.pow(decimalPlacesDiff.toDouble()).toLong()
            } else if (intRegexString.isNotEmpty()) {
                realValue = DecimalMath.divide(
                        BigDecimal(intRegexString.toDouble().toString()),
                        MoneyFormatter.moneyFactorBigDecimal()
                    ).toLong()
            }
        }
        resultValue.realValue = realValue
        resultValue.regexValue = regexValue
        return resultValue
    }
}
