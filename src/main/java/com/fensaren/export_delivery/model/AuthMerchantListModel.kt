package com.fensaren.export_delivery.model

/** The platform merchant accounts the shop has authorised (uploaded after a platform login). */
data class AuthMerchantListModel(
    var merchantList: List<AuthMerchantModel>? = null,
)

data class AuthMerchantModel(
    var platform: String = "",
    var third_party_platform_merchant_id: String = "",
    var third_party_platform_merchant_name: String? = null,
)
