package com.fensaren.data.shop.model

import androidx.annotation.StringRes

/**
 * A discount reason the cashier can pick for a bill discount: [type] "percent" or "amount" (the
 * discount mode it belongs to), the text [customContent], and the suggested [discount] value that
 * picking it keys into the calculator. The "other" entry ([isCustom]) shows the string [strResId]
 * and lets the cashier type the reason.
 */
data class DiscountReason(
    val type: String = "amount",
    val customContent: String = "",
    val discount: String = "",
    val isCustom: Boolean = false,
    @StringRes val strResId: Int = 0,
) {
    /** The suggested discount as shown next to the reason. */
    val discountValue: String get() = discount
}
