package com.fensaren.module_order_list.history.third_party.view_model

import com.fensaren.data.order.repository.OrderRepository

/*
 * The third-party history query: the filters of the list as the online order history endpoint
 * takes them.
 */

internal fun OrderRepository.buildThirdPartyOrdersQuery(
    shopId: String,
    isOnlyThirdParty: Boolean,
    keyword: String?,
    statusList: List<String>,
    deliveryMethod: String?,
    orderStartTime: Long,
    orderEndTime: Long,
): Map<String, Any?> = LinkedHashMap<String, Any?>().apply {
    put("shop_id", shopId)
    put("is_only_third_party", isOnlyThirdParty)
    if (!keyword.isNullOrBlank()) put("keyword", keyword)
    if (statusList.isNotEmpty()) put("status_list", statusList)
    if (!deliveryMethod.isNullOrBlank()) put("delivery_method", deliveryMethod)
    put("start_time", orderStartTime)
    put("end_time", orderEndTime)
}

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
