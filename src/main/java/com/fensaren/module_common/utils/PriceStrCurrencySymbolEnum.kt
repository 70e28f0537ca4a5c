/*
 * Maps currency code names to price symbol strings that carry their own leading or trailing space.
 */
package com.fensaren.module_common.utils

enum class PriceStrCurrencySymbolEnum(
    val symbol: String,
) {
    MYR("RM "),
    VND(" " + "\u20AB"),
    THB("\u0E3F "),
    IDR("Rp "),
    TRY(" TL"),
    PHP("\u20B1 "),
    USD("$ "),
    USN("$ "),
    ;

    companion object {
        fun findSymbol(currency: String): String {
            // Matching is by exact enum name, so USD and USN both give "$ ", and an unknown or
            // empty code yields an empty string rather than null.
            return values().find { it.name == currency }?.symbol ?: ""
        }
    }
}
