package com.fensaren.module_delivery.stores_status.model

/** A logged-in platform account as the account list builds it. */
fun MerchantModel(
    name: String,
    id: String,
    merchantName: String?,
    imgUrl: String,
    isAbnormal: Boolean,
    state: Boolean,
) = MerchantModel(
    platform = name,
    merchantId = id,
    merchantName = merchantName ?: "",
    platform_logo_url = imgUrl,
    platform_service_status = isAbnormal,
    token_valid = state,
)
