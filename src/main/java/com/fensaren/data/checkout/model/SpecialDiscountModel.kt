package com.fensaren.data.checkout.model

/**
 * A special discount applied to one dish line: the setting's name, type and value and the
 * amount it takes off (before and after rounding).
 */
data class SpecialDiscountModel(
    val name: String = "",
    val type: String? = null,
    val value: String? = null,
    val amount: Long = 0L,
    /** The amount with tax, for tax-inclusive dishes (0 = same as [amount]). */
    val totalAmount: Long = 0L,
    val number: Int = 0,
    val limit: Int = 0,
    val amountBeforeRound: Double = 0.0,
    val taxIncluded: Boolean = false,
)

fun SpecialDiscountModel.deepCopy(): SpecialDiscountModel = copy()
