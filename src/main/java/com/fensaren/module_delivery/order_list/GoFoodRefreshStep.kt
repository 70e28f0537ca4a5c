/*
 * Requests the GoFood order list of type AWAITING_ACCEPTANCE for the shop id taken from
 * ShopUtil.getShopId2, and discards whatever the query returns.
 */
package com.fensaren.module_delivery.order_list

import com.fensaren.data.delivery.common.constant.Platform
import com.fensaren.data.delivery.go_food.model.OrderType
import platform.PlatformAccountRules
import app.common.util.ShopUtil

class GoFoodRefreshStep(
    private val model: DeliveryOrderListViewModel,
) {

    suspend fun refresh() {
        // A logged-out GoFood account causes no request at all.
        if (!PlatformAccountRules.isLoggedIn(Platform.gofood)) return

        val repository = model.goFoodRepository
        val shopId = ShopUtil.getShopId2(model.shopRepository)

        repository.queryOrderList(
            shopId = shopId,
            type = OrderType.AWAITING_ACCEPTANCE,
        )
    }
}
