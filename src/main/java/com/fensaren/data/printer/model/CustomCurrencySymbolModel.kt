package com.fensaren.data.printer.model

/**
 * The shop's setting for the currency symbol printed on receipts: status "on" prints
 * currency_symbol instead of the currency's own symbol.
 */
data class CustomCurrencySymbolModel(
    val status: String? = null,
    val currency_symbol: String? = null,
)

/** The symbol to print, or null when the custom symbol is off. */
fun CustomCurrencySymbolModel.getCurrencyByStatus(): String? {
    return if (status == "on") currency_symbol else null
}
