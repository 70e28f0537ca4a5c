/*
 * Holds one merchant id, an Int defaulting to zero.
 */
package com.fensaren.module_delivery.shopee_food.login.model

data class MerchantDetail(
    var merchant_id: Int = 0
)
