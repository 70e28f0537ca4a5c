package orderquery

import com.fensaren.data.order.repository.OrderRepository

/*
 * The in-store order history query: the filters of the list as the order history endpoint takes
 * them (a LinkedHashMap, so the list can update it in place).
 */

fun OrderRepository.buildOrderQuery(
    shopId: String,
    searchText: String? = null,
    restaurantType: String? = null,
    pendingStatusTypes: List<String>? = null,
    pendingStatuses: List<String>? = null,
    createdBy: List<String>? = null,
    userId: String? = null,
    payChannels: List<String>? = null,
    startTime: Long,
    endTime: Long,
    searchStores: List<String>? = null,
): Map<String, Any?> = LinkedHashMap<String, Any?>().apply {
    put("shop_id", shopId)
    if (!searchText.isNullOrBlank()) put("keyword", searchText)
    val orderTypes = restaurantType?.let { listOf(it) } ?: pendingStatusTypes
    if (!orderTypes.isNullOrEmpty()) put("order_types", orderTypes)
    if (!pendingStatuses.isNullOrEmpty()) put("statuses", pendingStatuses)
    if (!createdBy.isNullOrEmpty()) put("created_by", createdBy)
    if (!userId.isNullOrBlank()) put("user_id", userId)
    if (!payChannels.isNullOrEmpty()) put("pay_channels", payChannels)
    if (!searchStores.isNullOrEmpty()) put("edc_types", searchStores)
    put("start_time", startTime)
    put("end_time", endTime)
}

