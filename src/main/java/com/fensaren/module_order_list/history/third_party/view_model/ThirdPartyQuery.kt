package com.fensaren.module_order_list.history.third_party.view_model

import com.fensaren.data.order.repository.OrderRepository
import order.query.buildThirdPartyOrdersQuery

/*
 * The third-party history query under the list's parameter names: order.query's builder (the keys
 * the online order history endpoint takes).
 */

internal fun OrderRepository.buildThirdPartyOrdersQuery(
    shopId: String,
    isOnlyThirdParty: Boolean,
    keyword: String?,
    statusList: List<String>,
    deliveryMethod: String?,
    orderStartTime: Long,
    orderEndTime: Long,
): Map<String, Any?> = buildThirdPartyOrdersQuery(
    shopId, isOnlyThirdparty = isOnlyThirdParty, keyword = keyword, statusList = statusList,
    deliveryMethod = deliveryMethod, order_at_start = orderStartTime, order_at_end = orderEndTime,
)

internal fun OrderRepository.getOnlineOrders(queryParams: Map<String, Any?>) = getOrderListOnline(queryParams)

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
