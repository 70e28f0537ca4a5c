/*
 * Pairs an account with a nonce and phone, token and whitelist fields; only nonce is read-only.
 */
package com.fensaren.module_delivery.shopee_food.login.model

data class LoginUserNonceModel(
    var account: LoginAccountModel = LoginAccountModel(),
    val nonce: String = "",
    var one_credential_whitelisted: Boolean = false,
    var phone_token: String = "" ,
    var phone: String = "",
    var av_token: String = "",
)
