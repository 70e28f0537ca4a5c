/*
 * Forwards tag and timeWindow to the Shopee Food repository's fetchShopeeOrders and returns its
 * string unchanged.
 */
package com.fensaren.module_delivery.order_list

class ShopeeHistoryFetch(
    private val model: DeliveryOrderListViewModel,
) {

    suspend fun fetchShopeeOrders(
        tag: String,
        timeWindow: Long,
    ): String {
        return model.shopeeFoodRepository.fetchShopeeOrders(tag, timeWindow)
    }
}
