package com.fensaren.module_delivery.stores_status.view_model

import com.fensaren.module_delivery.common.ext.requestShopee as commonRequestShopee
import com.fensaren.module_delivery.grab_food.constant.ShopStatus
import com.fensaren.module_delivery.stores_status.model.ShopStatusUIModel

/** A store's status with the text telling when it opens again. */
internal fun ShopStatusUIModel(status: ShopStatus, statusText: String) =
    ShopStatusUIModel(shopStatus = status, reopeningTime = statusText)

internal fun ShopStatusUIModel(shopStatus: ShopStatus, desc: String, marker: Unit = Unit) =
    ShopStatusUIModel(shopStatus = shopStatus, reopeningTime = desc)

/** [com.fensaren.module_delivery.common.ext.requestShopee] with its toast switch named as the status pages name it. */
internal suspend inline fun <reified T> androidx.lifecycle.ViewModel.requestShopee(
    forceUIThread: Boolean,
    crossinline api: suspend () -> T,
): T = commonRequestShopee(showToast = forceUIThread) { api() }
