/*
 * Holds one platform merchant, with the logo, service status and token flag defaulting to empty or
 * false.
 */
package com.fensaren.module_delivery.stores_status.model

data class MerchantModel(
    val platform: String,
    val merchantId: String,
    val merchantName: String,
    var platform_logo_url: String = "",
    var platform_service_status: Boolean = false,  //false:未开启 true:开启
    var token_valid: Boolean = false
)
