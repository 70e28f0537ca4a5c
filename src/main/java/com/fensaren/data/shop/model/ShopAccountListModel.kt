package com.fensaren.data.shop.model

/** The staff accounts of a shop. */
data class ShopAccountListModel(
    val items: List<ShopAccountListItemModel>? = null,
)

/** A staff account: shown by [nickname], else its login [account]; filtered by [user_id]. */
data class ShopAccountListItemModel(
    val user_id: String? = null,
    val name: String? = null,
    val role: String? = null,
    val nickname: String? = null,
    val account: String? = null,
)
