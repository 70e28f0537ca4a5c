/*
 * Wraps a BasicInfoX record with an Int store_id, unlike Store's Long.
 */
package com.fensaren.module_delivery.shopee_food.login.model

data class StoreDetail(
    var basic_info: BasicInfoX = BasicInfoX(),
    var store_id: Int = 0
)
