/*
 * On retry, queries the GoFood repository for AWAITING_ACCEPTANCE orders of the shop from
 * ShopUtil.getShopId2, the same as GoFoodRefreshStep, and drops any returned value.
 */
package com.fensaren.module_delivery.order_list

import com.fensaren.data.delivery.common.constant.Platform
import com.fensaren.data.delivery.go_food.model.OrderType
import platform.PlatformAccountRules
import app.common.util.ShopUtil

class GoFoodRetryStep(
    private val model: DeliveryOrderListViewModel,
) {

    suspend fun retry() {
        // Nothing is requested unless the GoFood platform account is logged in.
        if (!PlatformAccountRules.isLoggedIn(Platform.gofood)) return

        val repository = model.goFoodRepository
        val shopId = ShopUtil.getShopId2(model.shopRepository)

        repository.queryOrderList(
            shopId = shopId,
            type = OrderType.AWAITING_ACCEPTANCE,
        )
    }
}
