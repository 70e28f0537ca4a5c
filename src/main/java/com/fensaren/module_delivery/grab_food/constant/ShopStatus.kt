package com.fensaren.module_delivery.grab_food.constant

/** A platform store's open status as the store status page shows it. */
enum class ShopStatus {
    Normal,
    Paused,
    Closed,
    Unknown,
}
