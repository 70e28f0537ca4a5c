package com.fensaren.data.shop.model

/** The third-party delivery platforms of a country. */
data class DeliveryPlatformListModel(
    val platform_list: List<DeliveryPlatformListItemModel>? = null,
)

data class DeliveryPlatformListItemModel(
    val platform: String? = null,
    val name: String? = null,
)

/** A platform an order can be taken for ("in-store", or a delivery platform). */
data class DeliveryPlatformModel(
    val platform: String = "",
    val name: String? = null,
)
