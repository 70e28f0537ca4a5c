package com.fensaren.data.shop.model

/** The shop's service setting: what it serves and how ("e_menu", "eat_first_pay_later"...). */
data class ShopSettingModel(
    val setting: ShopServiceSettingModel? = null,
) {
    /** The services the shop provides ("in_store", "take_away", "delivery"). */
    val provide_services: List<String>?
        get() = setting?.provide_services
}

data class ShopServiceSettingModel(
    val service_type: String? = null,
    val service_method: String? = null,
    val provide_services: List<String>? = null,
)
