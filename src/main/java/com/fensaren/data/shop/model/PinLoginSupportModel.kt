package com.fensaren.data.shop.model

/** Whether the shop has PIN login turned on (GET o2oms/merchant/v1/login/pin_login_support/{shop_id}). */
data class PinLoginSupportModel(
    val is_support: Boolean = false,
)
