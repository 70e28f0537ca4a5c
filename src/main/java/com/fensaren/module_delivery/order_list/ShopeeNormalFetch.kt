/*
 * Passes tag and timeWindow straight to the view model's Shopee Food repository and returns its
 * string result.
 */
package com.fensaren.module_delivery.order_list

class ShopeeNormalFetch(
    private val model: DeliveryOrderListViewModel,
) {

    suspend fun fetchShopeeOrders(
        tag: String,
        timeWindow: Long,
    ): String {
        return model.shopeeFoodRepository.fetchShopeeOrders(tag, timeWindow)
    }
}
