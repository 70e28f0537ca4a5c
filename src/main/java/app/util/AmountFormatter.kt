package app.util

import app.common.util.MoneyFormatter

/**
 * Money amounts (in minor units) as display text, under the name the first commit's views use;
 * every call formats with MoneyFormatter.formatMoney (the shop's currency symbol and decimals).
 * Other AmountFormatter calls of the first commit can be added here the same way.
 */
object AmountFormatter {

    fun format(amount: Long): String = MoneyFormatter.formatMoney(amount)

    fun formatAmount(amount: Long): String = MoneyFormatter.formatMoney(amount)

    fun formatMoney(amount: Long): String = MoneyFormatter.formatMoney(amount)

    fun formatTotal(amount: Long): String = MoneyFormatter.formatMoney(amount)
}
