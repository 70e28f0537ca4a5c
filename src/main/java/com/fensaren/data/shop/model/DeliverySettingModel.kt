package com.fensaren.data.shop.model

/**
 * The shop's delivery setting (GET o2oms/merchant/v2/delivery_setting): whether delivery is
 * activated and the delivery platforms a manual order can be taken for (those with status "on").
 */
data class DeliverySettingModel(
    val service_status: String? = null,
    val delivery_platforms: List<DeliveryPlatformModel>? = null,
)
