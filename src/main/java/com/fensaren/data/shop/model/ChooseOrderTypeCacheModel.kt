package com.fensaren.data.shop.model

/** The order type the cashier last picked for a manual order (kept on the device). */
data class ChooseOrderTypeCacheModel(
    var isCache: Boolean = true,
    var orderType: String = "take-away",
    var platform: String = "take-away",
)
