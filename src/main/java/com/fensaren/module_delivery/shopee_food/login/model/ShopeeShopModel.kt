/*
 * Describes a merchant, its role and stores; store_list alone is nullable, though it defaults to
 * an empty list.
 */
package com.fensaren.module_delivery.shopee_food.login.model

data class ShopeeShopModel(
    var merchant_id:Int = 0,
    var merchant_logo:String = "",
    var merchant_name:String = "",
    var merchant_status:Int = 0,
    var role:Int = 0,
    var staff_account_level:Int = 0,
    var store_count:Int = 0,
    var store_list:List<Store>? = emptyList(),
)
