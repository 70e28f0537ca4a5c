/*
 * Carries one otp_token string, which defaults to empty.
 */
package com.fensaren.module_delivery.shopee_food.login.model

data class ShopeeValidateModel(
    var otp_token: String = ""
)
