package com.fensaren.data.shop.model

/** Where the shop takes online orders (its own online store / delivery platforms). */
data class OnlineOrderEntryConfigModel(
    val shop_id: String? = null,
    val is_open: Boolean? = null,
)
