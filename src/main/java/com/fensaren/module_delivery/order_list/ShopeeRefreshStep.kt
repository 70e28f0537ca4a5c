/*
 * Refreshes Shopee Food orders by running getAndPushShopeeOrderList twice, first with the normal
 * tag and then with the history tag. Each run gets a fetch function bound to a new fetcher over
 * the same view model.
 */
package com.fensaren.module_delivery.order_list

import com.fensaren.module_delivery.common.ext.getAndPushShopeeOrderList
import com.fensaren.module_delivery.shopee_food.repository.ShopeeFoodRepository
import account.AccountManager

class ShopeeRefreshStep(
    private val model: DeliveryOrderListViewModel,
) {

    suspend fun refresh() {
        // No Shopee request is made while AccountManager reports no login.
        if (!AccountManager.isLoggedIn()) return

        val repository = model.shopeeFoodRepository
        // Normal orders are fetched and pushed before history orders, because these suspend calls
        // run one after another.
        refreshNormalOrders(repository)
        refreshHistoryOrders(repository)
    }

    private suspend fun refreshNormalOrders(
        repository: ShopeeFoodRepository,
    ) {
        model.getAndPushShopeeOrderList(
            shopeeFoodRepository = repository,
            tag = NORMAL_TAG,
            fetchShopeeOrders = ShopeeNormalFetch(model)::fetchShopeeOrders,
        )
    }

    private suspend fun refreshHistoryOrders(
        repository: ShopeeFoodRepository,
    ) {
        model.getAndPushShopeeOrderList(
            shopeeFoodRepository = repository,
            tag = HISTORY_TAG,
            fetchShopeeOrders = ShopeeHistoryFetch(model)::fetchShopeeOrders,
        )
    }

    private companion object {
        const val NORMAL_TAG = "normal"
        const val HISTORY_TAG = "history"
    }
}
