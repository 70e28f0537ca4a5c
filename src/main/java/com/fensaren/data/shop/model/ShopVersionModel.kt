package com.fensaren.data.shop.model

/** The shop's subscribed versions; times are epoch milliseconds, status "expired" when over. */
data class ShopVersionModel(
    val items: List<ShopVersionItemModel> = emptyList(),
)

data class ShopVersionItemModel(
    val shop_id: String? = null,
    val version_name: String? = null,
    val status: String? = null,
    val effective_at: Long = 0L,
    val expire_at: Long = 0L,
)
