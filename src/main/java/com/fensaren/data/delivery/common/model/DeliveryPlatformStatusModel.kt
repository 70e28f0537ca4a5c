package com.fensaren.data.delivery.common.model

/** The delivery platforms' service status in the shop's country. */
data class DeliveryPlatformStatusModel(
    var items: List<DeliveryPlatformStatusItemModel>? = null,
)

/** One platform's service status: "open", or "close" while the platform's service is down. */
data class DeliveryPlatformStatusItemModel(
    var platform: String = "",
    var status: String = "",
)
