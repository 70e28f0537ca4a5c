package com.fensaren.data.checkout.model

/**
 * A dish line's special discount as the order / bill detail lists show it: its name and the
 * amount it took off (e.g. "Happy hour", 200).
 */
data class SpecialDiscount(
    val name: String,
    val amount: Long = 0L,
)
