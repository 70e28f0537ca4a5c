package com.fensaren.data.shop.model

/**
 * The shop this device logs in to with a PIN, cached after an account login: its id and name, and
 * whether PIN login is on for it.
 */
data class PinLoginShopInfoModel(
    val shopId: String = "",
    val shopName: String = "",
    var enable: Boolean = false,
)
