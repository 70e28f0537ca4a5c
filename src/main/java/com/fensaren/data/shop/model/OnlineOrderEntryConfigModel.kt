package com.fensaren.data.shop.model

/** Where the shop takes online orders (its own online store / delivery platforms). */
data class OnlineOrderEntryConfigModel(
    val shop_id: String? = null,
    val is_open: Boolean? = null,
    val self_delivery_setting: SelfDeliverySettingModel? = null,
)

/** How the shop's own deliveries go: by its own staff (merchant) and/or through Uber. */
data class SelfDeliverySettingModel(
    val is_open_merchant_delivery: Boolean? = null,
    val is_open_uber_delivery: Boolean? = null,
)
