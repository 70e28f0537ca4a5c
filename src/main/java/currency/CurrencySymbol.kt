package currency

import app.common.util.MoneyFormatter

/** The shop's currency symbol (e.g. "$"). */
fun currencySymbol(): String = MoneyFormatter.currencySymbol
