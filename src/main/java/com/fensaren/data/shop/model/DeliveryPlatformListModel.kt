package com.fensaren.data.shop.model

/** The third-party delivery platforms of a country. */
data class DeliveryPlatformListModel(
    val platform_list: List<DeliveryPlatformListItemModel>? = null,
)

data class DeliveryPlatformListItemModel(
    val platform: String? = null,
    val name: String? = null,
)

/**
 * A platform an order can be taken for ("in-store", "take-away", "self_delivery", or a delivery
 * platform of the shop's delivery setting, offered when its status is "on"; is_customized: one the
 * shop added itself).
 */
data class DeliveryPlatformModel(
    val platform: String = "",
    val name: String? = null,
    val status: String? = null,
    val is_customized: Boolean? = null,
    /** The platform's icon (shown on the new order's order-type picker). */
    val platform_icon_url: String? = null,
)
