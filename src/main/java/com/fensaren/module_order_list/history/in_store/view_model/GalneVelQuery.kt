package com.fensaren.module_order_list.history.in_store.view_model

import com.fensaren.data.order.repository.OrderRepository

internal fun OrderRepository.getHistoryOrders(queryParams: Map<String, Any?>) = getOrderList(queryParams)

internal val GalneVelViewModel.isRefreshing
    get() = refreshingState()

/*
 * The query map is one object, handed to the paging source once and then updated in place (the
 * maps built here are LinkedHashMaps), so a refresh of the list reads the new filters.
 */

@Suppress("UNCHECKED_CAST")
internal fun Map<String, Any?>.clear() {
    (this as MutableMap<String, Any?>).clear()
}

@Suppress("UNCHECKED_CAST")
internal fun Map<String, Any?>.putAll(from: Map<String, Any?>) {
    (this as MutableMap<String, Any?>).putAll(from)
}
