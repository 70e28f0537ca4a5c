package com.fensaren.module_delivery.stores_status.model

import com.fensaren.module_delivery.grab_food.constant.ShopStatus

/** A store's status with the text telling when it opens again (the name the status view models use). */
fun ShopStatusUIModel(status: ShopStatus, reason: String) = ShopStatusUIModel(shopStatus = status, reopeningTime = reason)
