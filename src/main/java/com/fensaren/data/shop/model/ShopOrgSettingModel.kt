package com.fensaren.data.shop.model

/** The shop's organisation setting: the shop's own text shown on the PIN lock screen. */
data class ShopOrgSettingModel(
    val custom_text: String? = null,
)
