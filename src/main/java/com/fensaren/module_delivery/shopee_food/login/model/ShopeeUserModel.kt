/*
 * Holds a user's login token, ids, role and merchant details; every field is mutable and defaults
 * to empty, zero or false.
 */
package com.fensaren.module_delivery.shopee_food.login.model

data class ShopeeUserModel(
    var token: String = "",
    var userid: String = "",
    var tobUserId: String = "",
    var role: Int = 0,
    var merchantId: Int = 0,
    var isMerchantHost: Boolean = false,
    var merchantName: String = "",
    var serviceList: List<Int> = ArrayList(),
    var productList: List<Int> = ArrayList(),
    var language: String = "",
    var timezone: String = ""
)
