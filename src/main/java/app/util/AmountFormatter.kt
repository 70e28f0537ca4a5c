package app.util

import app.common.util.MoneyFormatter

/**
 * Money amounts (in minor units) as display text, under the name the views use;
 * every call formats with MoneyFormatter.formatMoney (the shop's currency symbol and decimals).
 * A currency symbol given under any of the callers' names (currencySymbol, customCurrencySymbol,
 * symbol, currency) replaces the shop's; a prefix / prefixSign / appendSymbol is put before the amount's absolute
 * value (MoneyFormatter.formatWithSign).
 */
object AmountFormatter {

    fun formatAmount(
        amount: Long, currencySymbol: String? = null, customCurrencySymbol: String? = null,
        prefix: String? = null, prefixSign: String? = null
    ): String = money(amount, customCurrencySymbol ?: currencySymbol, prefixSign ?: prefix)

    fun format(
        amount: Long, currencySymbol: String? = null, customCurrencySymbol: String? = null, symbol: String? = null,
        currency: String? = null, prefix: String? = null, appendSymbol: String? = null
    ): String = money(amount, customCurrencySymbol ?: currencySymbol ?: symbol ?: currency, prefix ?: appendSymbol)

    fun formatMoney(amount: Long): String = MoneyFormatter.formatMoney(amount)

    fun formatTotal(amount: Long): String = MoneyFormatter.formatMoney(amount)

    fun formatPrice(amount: Long): String = MoneyFormatter.formatMoney(amount)

    /** The amount without a currency symbol. */
    fun formatAmountPlain(amount: Long): String = MoneyFormatter.formatNumber(amount)

    fun formatDecimal(amount: Long): String = MoneyFormatter.formatNumber(amount)

    fun getCurrency(): String = MoneyFormatter.currencySymbol

    @get:JvmName("currencyValue")
    val currency: String
        get() = MoneyFormatter.currencySymbol

    val currencyCode: String
        get() = MoneyFormatter.currencySymbol

    val currencySign: String
        get() = MoneyFormatter.currencySign

    val decimalPlaces: Int
        get() = MoneyFormatter.decimalPlaces

    fun toCents(amount: String, factor: Double): Long = MoneyFormatter.toCents(amount, factor)

    private fun money(amount: Long, currencyCode: String?, sign: String?): String {
        val code = currencyCode ?: MoneyFormatter.currencySymbol
        return if (sign == null) MoneyFormatter.formatMoney(amount, currencyCode = code)
        else MoneyFormatter.formatWithSign(amount, sign = sign, currencyCode = code)
    }
}
