// Stand-in endpoints of ordering (the app's orderapi.OrderApi order-taking calls and dish.api.DishMenuApi
// menu calls), part of the backend stand-in (BackendServer.kt). State is in-memory (OrderTakingState):
// each shop's menu (its categories with their dishes, the extra option groups, the dish display
// setting) and the orders taken, each a list of rounds (sub orders) of dish lines priced from the menu.
// An order taken here is also put in the shop's order history (OrderHistoryEndpoints) as an open
// ("UNPAID", ongoing) order, so the order centre and the history list show it; its table
// (TableEndpoints) is the one it is placed at here. Each change of an order is pushed to the shop's users
// ("OrderPin:Order:Update", pushUpdate) over the realtime stand-in attached as BackendServer.pushes.
package backend

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import realtime.OrderPinEvents

/** One dish line of a round: what was ordered and its price per unit (extras included). */
class TakenDish(
    val id: String,
    val dishId: String,
    val skuId: String,
    val name: String,
    var quantity: Int,
    var unitPrice: Long,
    val isOpenPrice: Boolean,
    var weight: Double?,
    val seatNumber: String?,
    val isTakeAway: Boolean,
    val remark: String,
    val extraNeeding: JsonArray,
    val extraOptions: JsonArray,
) {
    var status: String = "normal"
    /** A gift card line's card (card_number, card_type, operate_type "sales" or "reload", its price), as the app sent it. */
    var giftCard: JsonObject? = null
    val subTotal: Long
        get() = if (weight != null) Math.round(unitPrice * weight!!) else unitPrice * quantity
}

/** A round of dishes sent to the kitchen; "to_confirm" rounds (self-orders) wait for the cashier. */
class TakenRound(
    val id: String,
    val orderId: String,
    var status: String,
    val origin: String,
    val remark: String?,
    val dishes: MutableList<TakenDish>,
    val createAt: Long = System.currentTimeMillis(),
) {
    var abnormal: Boolean = false
}

/** An order being taken: its type, table or bar tab, diners and rounds. */
class TakenOrder(
    val orderId: String,
    val shopId: String,
    var type: String,
    val origin: String,
    var tableId: String?,
    var tableNum: String?,
    val barTabId: String?,
    var numberOfDiners: Int?,
    val remark: String?,
    val pickUpCode: String?,
    val createdBy: String,
    val rounds: MutableList<TakenRound> = CopyOnWriteArrayList(),
    val createAt: Long = System.currentTimeMillis(),
) {
    var status: String = "UNPAID"
    var confirmed: Boolean = false
    /** Made from the gift card page (is_gift_card of order/create). */
    var isGiftCard: Boolean = false
    val total: Long
        get() {
            var sum = 0L
            rounds.filter { it.status == "confirmed" }.forEach { r -> r.dishes.filter { it.status == "normal" }.forEach { sum += it.subTotal } }
            return sum
        }
}

class OrderTakingState {
    /** shop id -> the menu's categories (each with its dishes_list), as the app's NewDishCategoryEntity. */
    val menus = ConcurrentHashMap<String, JsonArray>()
    /** shop id -> the extra option groups (ExtraModel). */
    val extraOptions = ConcurrentHashMap<String, JsonArray>()
    /** shop id -> when the menu last changed (millis). */
    val menuChangedAt = ConcurrentHashMap<String, Long>()
    /** shop id -> the dish display setting (DishSettingModel). */
    val dishSettings = ConcurrentHashMap<String, JsonObject>()
    /** order id -> order */
    val orders = ConcurrentHashMap<String, TakenOrder>()
    /** Dish returns asked for (request bodies: the round, its dish lines, the reason). */
    val dishReturns = CopyOnWriteArrayList<JsonObject>()
}

object OrderEndpoints : Endpoints {

    fun state(server: BackendServer) = server.state.part(OrderTakingState::class.java) { OrderTakingState() }

    /** Sets the shop's menu: its categories (with dishes) and extra option groups. */
    fun setMenu(server: BackendServer, shopId: String, categories: JsonArray, extras: JsonArray = JsonArray()) {
        val s = state(server)
        s.menus[shopId] = categories
        s.extraOptions[shopId] = extras
        s.menuChangedAt[shopId] = System.currentTimeMillis()
    }

    /**
     * A guest's QR / kiosk self-order at [tableId]: [dishes] ({dishes_id, sku_id, quantity}) priced from the menu, added as a
     * round waiting for the cashier ("to_confirm") to the table's open order, or to a new one (of [diners]). Returns the round.
     */
    fun addSelfOrder(server: BackendServer, shopId: String, tableId: String, tableNum: String, dishes: JsonArray, origin: String = "qr", diners: Int? = null): TakenRound {
        val (taken, failed) = takeDishes(server, shopId, dishes)
        check(failed.size() == 0 && taken.isNotEmpty()) { "not on the menu: $failed" }
        val order = state(server).orders.values.firstOrNull { it.shopId == shopId && it.tableId == tableId && it.status == "UNPAID" }
            ?: TakenOrder(newId("o"), shopId, "in-store", origin, tableId, tableNum, null, diners, null, null, "guest")
                .also { state(server).orders[it.orderId] = it }
        val round = TakenRound(newId("s"), order.orderId, "to_confirm", origin, null, taken.toMutableList())
        order.rounds += round
        publish(server, order)
        return round
    }

    /**
     * The rounds of an order taken here as the v2 order detail sends them (the history's detail answers that route and adds
     * these): newSubOrders waiting for the cashier, hisSubOrders confirmed; none for an order not taken here.
     */
    fun subOrders(server: BackendServer, orderId: String?): Map<String, JsonArray> = state(server).orders[orderId]?.let { order ->
        mapOf("newSubOrders" to "to_confirm", "hisSubOrders" to "confirmed").mapValues { (_, status) ->
            JsonArray().apply { order.rounds.filter { it.status == status }.forEach { add(roundJson(it)) } }
        }
    } ?: emptyMap()

    private fun newId(prefix: String) = prefix + UUID.randomUUID().toString().replace("-", "").take(16)

    private fun BackendRequest.shopId(): String = string("shop_id")?.takeIf { it.isNotEmpty() } ?: requireSession().shopId

    private fun JsonObject.str(name: String): String? = get(name)?.takeIf { !it.isJsonNull }?.asString

    private fun JsonObject.long(name: String): Long? = get(name)?.takeIf { !it.isJsonNull }?.let { runCatching { it.asLong }.getOrNull() }

    private fun JsonObject.double(name: String): Double? = get(name)?.takeIf { !it.isJsonNull }?.let { runCatching { it.asDouble }.getOrNull() }

    private fun JsonObject.bool(name: String): Boolean = get(name)?.takeIf { !it.isJsonNull }?.let { runCatching { it.asBoolean }.getOrNull() } ?: false

    private fun JsonObject.array(name: String): JsonArray = get(name)?.takeIf { it.isJsonArray }?.asJsonArray ?: JsonArray()

    private fun menuDishes(server: BackendServer, shopId: String): List<JsonObject> =
        state(server).menus[shopId].orEmpty().flatMap { it.asJsonObject.array("dishes_list").map { d -> d.asJsonObject } }

    private fun JsonArray?.orEmpty(): List<JsonElement> = this?.toList() ?: emptyList()

    /** The price of one extra value picked [quantity] times, looked up in the dish's and the shop's extra groups. */
    private fun extraPrice(server: BackendServer, shopId: String, dish: JsonObject, picks: JsonArray): Long {
        val groups = dish.array("extra_option_list").toList() + dish.array("extra_needing_list").toList() +
            dish.array("modifier_add_ons_list").toList() + state(server).extraOptions[shopId].orEmpty()
        val values = groups.flatMap { it.asJsonObject.array("values").map { v -> v.asJsonObject } }.associateBy { it.str("id") }
        var total = 0L
        for (pick in picks) {
            val p = pick.asJsonObject
            val quantities = p.array("values_quantity").associate { q -> q.asJsonObject.str("id") to (q.asJsonObject.long("quantity") ?: 1L) }
            for (id in p.array("values")) {
                val value = values[id.asString] ?: continue
                total += (value.long("sale_price") ?: 0L) * (quantities[id.asString] ?: 1L)
            }
        }
        return total
    }

    /**
     * Prices the requested dish lines from the menu (a gift card line from its card). Lines whose dish or SKU is not on
     * the menu, or is out of stock today, come back as failed lines (the order is refused).
     */
    private fun takeDishes(server: BackendServer, shopId: String, items: JsonArray): Pair<List<TakenDish>, JsonArray> {
        val menu = menuDishes(server, shopId).associateBy { it.str("id") }
        val taken = mutableListOf<TakenDish>()
        val failed = JsonArray()
        items.forEach { element ->
            val line = element.asJsonObject
            val dishId = line.str("dishes_id").orEmpty()
            val skuId = line.str("sku_id").orEmpty()
            // a gift card sold or reloaded: no menu dish, its price is the card's (activated or reloaded once paid)
            line.get("gift_card")?.takeIf { it.isJsonObject }?.asJsonObject?.let { card ->
                val reload = card.str("operate_type") == "reload"
                taken += TakenDish(newId("di"), dishId, skuId, if (reload) "Gift card reload" else "Gift card", line.long("quantity")?.toInt() ?: 1,
                    card.long(if (reload) "reload_price" else "sale_price") ?: 0L, false, null, null, false, "", JsonArray(), JsonArray())
                    .apply { giftCard = card }
                return@forEach
            }
            val dish = menu[dishId]
            val sku = dish?.array("sku_list")?.map { it.asJsonObject }?.firstOrNull { it.str("id") == skuId }
            val soldOut = dish?.str("stock_status") == "out_of_stock_today" || sku?.str("stock_status") == "out_of_stock_today"
            if (dish == null || sku == null || soldOut) {
                failed.add(JsonObject().apply {
                    addProperty("key", line.str("key"))
                    addProperty("dishes_id", dishId)
                    addProperty("sku_id", skuId)
                    addProperty("name", dish?.str("name"))
                    addProperty("reason", if (soldOut) "out_of_stock" else "invalid")
                })
                return@forEach
            }
            // The open price counts only for a dish the menu sells at an open price.
            val isOpenPrice = line.bool("is_open_price") && dish.bool("is_open_price")
            val base = if (isOpenPrice) line.long("open_price") ?: 0L else sku.long("price_in_cents") ?: 0L
            val extras = extraPrice(server, shopId, dish, line.array("extra_needing")) + extraPrice(server, shopId, dish, line.array("extra_options"))
            taken += TakenDish(
                id = newId("di"),
                dishId = dishId,
                skuId = skuId,
                name = dish.str("name").orEmpty(),
                quantity = line.long("quantity")?.toInt() ?: 1,
                unitPrice = base + extras,
                isOpenPrice = isOpenPrice,
                weight = line.double("weight"),
                seatNumber = line.str("seat_number"),
                isTakeAway = line.bool("is_takeaway"),
                remark = line.str("remark").orEmpty(),
                extraNeeding = line.array("extra_needing"),
                extraOptions = line.array("extra_options"),
            )
        }
        return taken to failed
    }

    /** The refusal of dishes it can't take: 12015 if one is no longer on the menu, else 30017 (sold out), with the failed lines. */
    private fun refusal(failed: JsonArray) = ApiFailure(if (failed.any { it.asJsonObject.str("reason") == "invalid" }) 12015 else 30017,
        "dishes refused", JsonObject().apply { add("failed_dishes_items", failed) })

    /** Mirrors the order into the shop's order history as an open order. */
    fun publish(server: BackendServer, order: TakenOrder) {
        val dishes = order.rounds.filter { it.status == "confirmed" }.flatMap { round ->
            round.dishes.filter { it.status == "normal" }.map { HistoryDish(it.id, it.name, it.quantity, it.unitPrice, round.id, it.id) }
        }
        val history = HistoryOrder(
            orderId = order.orderId,
            shopId = order.shopId,
            type = order.type,
            status = order.status,
            origin = order.origin,
            tableNum = order.tableNum,
            pickUpCode = order.pickUpCode,
            createdBy = order.createdBy,
            numberOfDiners = order.numberOfDiners,
            isTableOrder = order.tableId != null,
            dishes = dishes,
            createAt = order.createAt,
        ).apply {
            orderStatus = if (order.status == "CANCELLED") "canceled" else "ongoing"
            mealPrepareStatus = if (order.confirmed) "preparing" else null
            tableId = order.tableId
            isGiftCard = order.isGiftCard
        }
        OrderHistoryEndpoints.state(server).orders[order.orderId]?.bills?.let { history.bills.addAll(it) }
        OrderHistoryEndpoints.addOrder(server, history)
        pushUpdate(server, order.shopId, order.orderId)
    }

    /** Tells the shop's users that order [orderId] changed ("OrderPin:Order:Update" on their app_<userId> channels). */
    fun pushUpdate(server: BackendServer, shopId: String, orderId: String) {
        val pushes = server.pushes ?: return
        LoginEndpoints.state(server).users.values.filter { it.shopId == shopId }
            .forEach { pushes.publishToUser(it.userId, OrderPinEvents.orderUpdate(orderId)) }
    }

    private fun order(server: BackendServer, request: BackendRequest): TakenOrder {
        val id = request.string("order_id") ?: request.string("id") ?: throw ApiFailure(10001, "order_id required")
        return state(server).orders[id] ?: throw ApiFailure(20001, "order not found")
    }

    private fun round(server: BackendServer, id: String): Pair<TakenOrder, TakenRound> {
        state(server).orders.values.forEach { o -> o.rounds.firstOrNull { it.id == id }?.let { return o to it } }
        throw ApiFailure(20002, "sub order not found")
    }

    private fun dishJson(dish: TakenDish): JsonObject = JsonObject().apply {
        addProperty("id", dish.id)
        addProperty("spu_id", dish.dishId)
        addProperty("skuId", dish.skuId)
        addProperty("name", dish.name)
        addProperty("spuName", dish.name)
        addProperty("quantity", dish.quantity)
        addProperty("status", dish.status)
        addProperty("remark", dish.remark)
        addProperty("is_open_price", dish.isOpenPrice)
        addProperty("is_weight_dishes", dish.weight != null)
        dish.weight?.let { addProperty("weight", it) }
        addProperty("is_takeaway", dish.isTakeAway)
        addProperty("seat_number", dish.seatNumber)
        add("fare", JsonObject().apply {
            addProperty("sale_price", dish.unitPrice)
            addProperty("sub_total", dish.subTotal)
        })
    }

    private fun roundJson(round: TakenRound): JsonObject = JsonObject().apply {
        addProperty("id", round.id)
        addProperty("parent_order_id", round.orderId)
        addProperty("status", round.status)
        addProperty("remark", round.remark)
        addProperty("origin", round.origin)
        addProperty("create_at", round.createAt)
        addProperty("is_abnormal", round.abnormal)
        add("dishesItems", JsonObject().apply {
            add("items", JsonArray().apply { round.dishes.forEach { add(dishJson(it)) } })
            addProperty("total", round.dishes.size)
        })
    }

    override fun register(server: BackendServer) {
        // ---- menu ----
        val allDishes: (BackendRequest) -> Any? = { request ->
            request.requireSession()
            val shopId = request.shopId()
            JsonObject().apply {
                add("items", state(server).menus[shopId] ?: JsonArray())
                addProperty("next_update_ttl", state(server).menuChangedAt[shopId] ?: 0L)
            }
        }
        server.post("orderpin/dishes/b/v1/shop/menu/dishes/all", allDishes)
        server.post("orderpin/dishes/b/v1/shop/menu/dishes/next_update_ttl") { request ->
            request.requireSession()
            JsonObject().apply { addProperty("next_update_ttl", state(server).menuChangedAt[request.shopId()] ?: 0L) }
        }
        server.post("orderpin/dishes/b/v1/extra_option/order/list") { request ->
            request.requireSession()
            JsonObject().apply { add("items", state(server).extraOptions[request.shopId()] ?: JsonArray()) }
        }
        server.get("orderpin/merchant_operation/v1/op_dishes_setting/{shop_id}") { request ->
            request.requireSession()
            state(server).dishSettings[request.pathParams["shop_id"].orEmpty()] ?: JsonObject()
        }
        server.post("orderpin/merchant_operation/v1/op_dishes_setting/update") { request ->
            request.requireSession()
            state(server).dishSettings[request.shopId()] = request.body
            null
        }
        server.post("orderpin/dishes/v1/stock/update_batch") { request ->
            request.requireSession()
            val shopId = request.shopId()
            val ids = request.body.array("dishes_ids").map { it.asString }.toSet()
            val stock = request.body.str("stock_status")
            menuDishes(server, shopId).filter { it.str("id") in ids }.forEach { dish ->
                dish.addProperty("stock_status", stock)
                dish.array("sku_list").forEach { it.asJsonObject.addProperty("stock_status", stock) }
            }
            state(server).menuChangedAt[shopId] = System.currentTimeMillis()
            null
        }

        // ---- taking orders ----
        server.post("orderpin/order/b/v1/order/create") { request ->
            val session = request.requireSession()
            val shopId = request.shopId()
            val (dishes, failed) = takeDishes(server, shopId, request.body.array("dishes_items"))
            if (failed.size() > 0 || dishes.isEmpty()) {
                throw refusal(failed)
            }
            val tableId = request.body.str("table_id")?.takeIf { it.isNotEmpty() }
            val order = TakenOrder(
                orderId = newId("o"),
                shopId = shopId,
                type = request.body.str("type") ?: "in-store",
                origin = request.body.str("channel") ?: "pos",
                tableId = tableId,
                tableNum = null,
                barTabId = request.body.str("bar_tab_id"),
                numberOfDiners = request.body.long("number_of_diners")?.toInt(),
                remark = request.body.str("remark"),
                pickUpCode = request.body.str("custom_pick_up_code"),
                createdBy = session.userId,
            ).apply { isGiftCard = request.body.bool("is_gift_card") }
            val round = TakenRound(newId("s"), order.orderId, "confirmed", order.origin, order.remark, dishes.toMutableList())
            order.rounds += round
            state(server).orders[order.orderId] = order
            TableEndpoints.putOrderOnTable(server, tableId, order.orderId)
            // The order's customer (consignee_info.customer_user_id) is the CRM customer it is linked to.
            request.body.get("consignee_info")?.takeIf { it.isJsonObject }?.asJsonObject?.str("customer_user_id")
                ?.takeIf { it.isNotEmpty() }?.let { CrmEndpoints.state(server).orderCustomers[order.orderId] = it }
            publish(server, order)
            JsonObject().apply {
                addProperty("order_id", order.orderId)
                addProperty("sub_order_id", round.id)
            }
        }
        server.post("orderpin/order/b/v1/table_order/dishes/add") { request ->
            request.requireSession()
            val order = order(server, request)
            if (order.status != "UNPAID") throw ApiFailure(20003, "order is not open")
            val (dishes, failed) = takeDishes(server, order.shopId, request.body.array("dishes_items"))
            if (failed.size() > 0 || dishes.isEmpty()) {
                throw refusal(failed)
            }
            request.body.long("number_of_diners")?.let { order.numberOfDiners = it.toInt() }
            val round = TakenRound(newId("s"), order.orderId, "confirmed", "pos", request.body.str("remark"), dishes.toMutableList())
            order.rounds += round
            publish(server, order)
            JsonObject().apply {
                addProperty("order_id", order.orderId)
                addProperty("sub_order_id", round.id)
            }
        }
        server.post("orderpin/order/b/v1/order/confirm") { request ->
            request.requireSession()
            val order = order(server, request)
            order.confirmed = true
            publish(server, order)
            null
        }
        server.post("orderpin/order/b/v1/order/calculate") { request ->
            request.requireSession()
            val (dishes, _) = takeDishes(server, request.shopId(), request.body.array("dishes_items"))
            var total = 0L
            dishes.forEach { total += it.subTotal }
            JsonObject().apply {
                addProperty("discount_amount", 0L)
                addProperty("discount_total_price", total)
                addProperty("origin_total_price", total)
                add("additional_costs", JsonArray())
            }
        }

        // ---- the order's rounds (its detail is the history's, OrderHistoryEndpoints, with subOrders) ----
        val subDetail: (BackendRequest) -> Any? = { request ->
            request.requireSession()
            val id = request.string("order_id") ?: request.string("sub_order_id") ?: throw ApiFailure(10001, "order_id required")
            roundJson(round(server, id).second)
        }
        server.post("orderpin/order/b/v1/sub_order/detail", subDetail)
        server.get("orderpin/order/b/v1/sub_order/detail/{order_id}", subDetail)

        // ---- rounds waiting for the cashier (QR / kiosk self-orders) ----
        fun roundIds(request: BackendRequest): List<String> =
            (request.body.array("sub_order_ids").map { it.asString } + listOfNotNull(request.string("sub_order_id"))).distinct()
        server.post("orderpin/order/b/v1/sub_order/confirm") { request ->
            request.requireSession()
            roundIds(request).forEach { id -> round(server, id).let { (o, r) -> r.status = "confirmed"; publish(server, o) } }
            null
        }
        server.post("orderpin/order/b/v1/sub_order/confirm_batch") { request ->
            request.requireSession()
            val order = order(server, request)
            val ids = roundIds(request).ifEmpty { order.rounds.filter { it.status == "to_confirm" }.map { it.id } }
            order.rounds.filter { it.id in ids }.forEach { it.status = "confirmed" }
            publish(server, order)
            null
        }
        server.post("orderpin/order/b/v1/sub_order/cancel") { request ->
            request.requireSession()
            roundIds(request).forEach { id -> round(server, id).let { (o, r) -> r.status = "canceled"; publish(server, o) } }
            null
        }
        server.post("orderpin/order/b/v1/sub_order/cancel_batch") { request ->
            request.requireSession()
            val order = order(server, request)
            val ids = roundIds(request).ifEmpty { order.rounds.filter { it.status == "to_confirm" }.map { it.id } }
            order.rounds.filter { it.id in ids }.forEach { it.status = "canceled" }
            publish(server, order)
            null
        }
        server.post("orderpin/order/b/v1/sub_order/mark_abnormal") { request ->
            request.requireSession()
            roundIds(request).forEach { round(server, it).second.abnormal = true }
            null
        }
        server.post("orderpin/order/b/v1/sub_order/mark_normal") { request ->
            request.requireSession()
            roundIds(request).forEach { round(server, it).second.abnormal = false }
            null
        }

        // ---- changes to an open order ----
        server.post("orderpin/order/b/v1/order/number_of_diners/update") { request ->
            request.requireSession()
            val order = order(server, request)
            order.numberOfDiners = request.body.long("number_of_diners")?.toInt()
            publish(server, order)
            null
        }
        server.post("orderpin/order/b/v1/order/dishes/open_price/update") { request ->
            request.requireSession()
            val order = order(server, request)
            val dishId = request.string("dishes_item_id") ?: throw ApiFailure(10001, "dishes_item_id required")
            val dish = order.rounds.flatMap { it.dishes }.firstOrNull { it.id == dishId } ?: throw ApiFailure(20004, "dish not found")
            request.body.long("open_price")?.let { dish.unitPrice = it }
            request.body.double("weight")?.let { dish.weight = it }
            publish(server, order)
            null
        }
        server.get("orderpin/order/b/v1/order/dishes/open_price/list") { request ->
            request.requireSession()
            val order = order(server, request)
            JsonObject().apply {
                add("items", JsonArray().apply {
                    order.rounds.flatMap { it.dishes }.filter { it.isOpenPrice }.forEach { add(dishJson(it)) }
                })
            }
        }
        // Dishes given back from a round: each {id, num} line goes back in full ("food_back") or in part.
        server.post("orderpin/table/b/v1/table/order/dishes/return") { request ->
            request.requireSession()
            val (order, round) = round(server, request.string("sub_order_id") ?: throw ApiFailure(10001, "sub_order_id required"))
            request.body.array("dishes_items").map { it.asJsonObject }.forEach { line ->
                val dish = round.dishes.firstOrNull { it.id == line.str("id") && it.status == "normal" } ?: throw ApiFailure(20004, "dish not found")
                val num = (line.long("num") ?: 1L).toInt().coerceIn(1, dish.quantity)
                if (num == dish.quantity) dish.status = "food_back" else dish.quantity -= num
            }
            state(server).dishReturns += request.body
            publish(server, order)
            JsonObject().apply { addProperty("dish_refund_record_id", newId("fb")) }
        }
        server.post("orderpin/order/b/v1/order/type/convert") { request ->
            request.requireSession()
            val order = order(server, request)
            order.type = request.body.str("target_type") ?: order.type
            TableEndpoints.putOrderOnTable(server, request.body.str("table_id"), order.orderId)
            request.body.long("number_of_diners")?.let { order.numberOfDiners = it.toInt() }
            publish(server, order)
            JsonObject().apply { addProperty("order_id", order.orderId) }
        }
    }
}
