// Stand-in endpoints of the home order centre (orderapi.OrderApi of the app: the ongoing order list
// and the processing counts per order type), part of the backend stand-in (BackendServer.kt).
// They read the shop's orders from OrderHistoryState (OrderHistoryEndpoints): an order is ongoing
// while its orderStatus is "to_accept" or "ongoing", or, without one, while it is still UNPAID; the
// list goes on with the shop's online and platform orders, read from DeliveryEndpoints' state.
package backend

import com.google.gson.JsonObject

object HomeOrderEndpoints : Endpoints {

    /** Ongoing orders older than this many days count as timed out (the home page's timeout tip). */
    const val TIMEOUT_DAYS = 1

    private const val DAY_MILLIS = 24L * 60 * 60 * 1000

    private fun BackendRequest.shopId(): String = string("shop_id")?.takeIf { it.isNotEmpty() } ?: requireSession().shopId

    private fun BackendRequest.int(name: String): Int? =
        body.get(name)?.takeIf { !it.isJsonNull }?.let { runCatching { it.asInt }.getOrNull() } ?: query[name]?.toIntOrNull()

    private fun BackendRequest.strings(name: String): List<String> =
        body.get(name)?.takeIf { it.isJsonArray }?.asJsonArray?.map { it.asString } ?: emptyList()

    /** The order's status as the order centre reads it ("to_accept", "ongoing", "completed", ...). */
    private fun HistoryOrder.centreStatus(): String? =
        orderStatus ?: if (status == "UNPAID") "ongoing" else null

    private fun HistoryOrder.isOngoing(): Boolean = centreStatus() == "to_accept" || centreStatus() == "ongoing"

    private fun ongoingOrders(server: BackendServer, shopId: String): List<HistoryOrder> =
        OrderHistoryEndpoints.state(server).orders.values.filter { it.shopId == shopId && it.isOngoing() }

    /** One order with the JSON field names of the app's OngoingOrderItemModel. */
    private fun item(order: HistoryOrder, now: Long): JsonObject = JsonObject().apply {
        addProperty("order_id", order.orderId)
        addProperty("order_type", order.type)
        addProperty("origin", order.origin)
        addProperty("status", order.status)
        addProperty("orderStatus", order.centreStatus())
        addProperty("mealPrepareStatus", order.mealPrepareStatus)
        addProperty("paidStatus", if (order.status == "PAID") "paid" else "unpaid")
        addProperty("fulfillmentStatus", order.fulfillmentStatus)
        addProperty("table_num", order.tableNum)
        addProperty("table_id", order.tableId)
        addProperty("is_table_order", order.isTableOrder)
        addProperty("is_gift_card", order.isGiftCard)
        addProperty("pick_up_code", order.pickUpCode)
        addProperty("order_by", order.staffName)
        addProperty("dishes_num", order.dishes.sumOf { it.quantity })
        addProperty("number_of_diners", order.numberOfDiners)
        addProperty("total_price", order.total)
        // minutes since the order was placed
        addProperty("duration", (now - order.createAt).coerceAtLeast(0) / 60_000)
        addProperty("is_urge", order.urged)
        addProperty("create_at", order.createAt)
    }

    override fun register(server: BackendServer) {
        server.post("orderpin/order/b/v1/order/ongoing/list") { request ->
            request.requireSession()
            val now = System.currentTimeMillis()
            val ongoing = ongoingOrders(server, request.shopId())
            val keyword = request.string("keyword")?.trim().orEmpty()
            val types = request.strings("order_types")
            val staffId = request.string("staff_id")
            val matching = ongoing
                .filter { types.isEmpty() || it.type in types }
                .filter { staffId.isNullOrEmpty() || it.createdBy == staffId }
                .filter {
                    keyword.isEmpty() || it.tableNum.orEmpty().contains(keyword, true) ||
                        it.pickUpCode.orEmpty().contains(keyword, true) || it.orderId.contains(keyword, true)
                }
                .sortedByDescending { it.createAt }
                .map { item(it, now) } + DeliveryEndpoints.centreOrders(server, request.shopId(), types, keyword).takeIf { staffId.isNullOrEmpty() }.orEmpty()
            val num = (request.int("page_num") ?: 1).coerceAtLeast(1)
            val size = (request.int("page_size") ?: 30).coerceAtLeast(1)
            mapOf(
                "items" to matching.drop((num - 1) * size).take(size),
                "total" to matching.size,
                "is_open_ivu" to false,
                "handle_order_count" to ongoing.count { it.centreStatus() == "to_accept" },
                "timeout_order_count" to ongoing.count { now - it.createAt > TIMEOUT_DAYS * DAY_MILLIS },
                "timeoutDays" to TIMEOUT_DAYS,
            )
        }
        server.post("orderpin/order/b/v1/order/processing/count") { request ->
            request.requireSession()
            val orderStatuses = request.strings("order_status")
            val statuses = request.strings("statuses")
            val staffId = request.string("staff_id")
            val counted = ongoingOrders(server, request.shopId())
                .filter { orderStatuses.isEmpty() || it.centreStatus() in orderStatuses }
                .filter { statuses.isEmpty() || it.status in statuses }
                .filter { staffId.isNullOrEmpty() || it.createdBy == staffId }
            mapOf(
                "dine_in" to counted.count { it.type == "in-store" },
                "take_away" to counted.count { it.type == "take-away" },
                "delivery" to counted.count { it.type == "self_delivery" },
                "pick_up" to counted.count { it.type == "self_pick_up" },
            )
        }
    }
}
