package orderquery

import com.fensaren.data.order.model.FilterSubType
import com.fensaren.data.order.repository.OrderRepository

/*
 * The home order centre's query of ongoing orders (OrderApi.getOngoingOrderList): the shop, the
 * order type of the chosen filter, the search keyword (a table or meal number) and, for users who
 * may not see everyone's orders, their own staff id. A LinkedHashMap, so the page can update it in
 * place; paging starts at page 1 of 30.
 */

fun OrderRepository.buildOrderQuery(
    shopId: String,
    keyword: String?,
    isSearch: Boolean,
    orderType: FilterSubType?,
    userId: String?,
): Map<String, Any> = LinkedHashMap<String, Any>().apply {
    put("shop_id", shopId)
    put("page_num", 1)
    put("page_size", 30)
    if (!keyword.isNullOrBlank()) put("keyword", keyword)
    // A search looks through every order type.
    if (!isSearch) {
        ongoingOrderTypes(orderType)?.let { put("order_types", it) }
    }
    if (!userId.isNullOrBlank()) put("staff_id", userId)
}

/** The order types a home filter lists; null (All) lists every type. */
fun ongoingOrderTypes(subType: FilterSubType?): List<String>? = when (subType) {
    FilterSubType.TypeDineIn -> listOf("in-store")
    FilterSubType.TypeTakeAway -> listOf("take-away")
    FilterSubType.TypeDelivery -> listOf("self_delivery")
    FilterSubType.DeliverySelfPickUp -> listOf("self_pick_up")
    else -> null
}
