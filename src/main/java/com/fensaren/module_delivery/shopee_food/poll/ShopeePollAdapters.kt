package com.fensaren.module_delivery.shopee_food.poll

import androidx.lifecycle.ViewModel
import com.fensaren.data.delivery.common.model.DeliveryPlatformStatusModel
import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.module_delivery.common.ext.getAndPushShopeeOrderList
import com.fensaren.module_delivery.common.repository.DeliveryRepository
import com.fensaren.module_delivery.shopee_food.repository.ShopeeFoodRepository

// The ShopeeFood poll's calls under the names and argument orders it uses.

/** Fetches the ShopeeFood order lists page by page with [orderList] and pushes them as [status] orders. */
internal suspend fun ViewModel.getAndPushShopeeOrderList(
    shopeeFoodRepository: ShopeeFoodRepository,
    orderList: suspend (String, Long) -> String,
    status: String,
) = getAndPushShopeeOrderList(shopeeFoodRepository, orderType = status, requestShopeeOrder = orderList)

/** One page of ShopeeFood orders of list [listType] (1 current, 2 history, 3 to accept). */
internal suspend fun ShopeeFoodRepository.shopeeOrderList(lastId: String, lastTimestamp: Long, listType: Int): String =
    shopeeOrderList(lastId, lastTimestamp, filterType = listType)

/** The platforms' service status. */
internal suspend fun DeliveryRepository.getPlatformStatus(): BaseModel<DeliveryPlatformStatusModel> = getDeliveryPlatformStatus()
