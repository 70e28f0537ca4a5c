// Stand-in endpoints of the backend's delivery services ("secret:delivery" and the delivery part of
// "secret:merchant"): the shop's online and delivery-platform orders (detail, open list and counts,
// status updates and order actions, refund, print, urge, courier booking), the refund channel
// lists, the platforms' service status, the shop's third-party delivery setting, the platform
// merchants the shop has authorised, and the sync endpoints through which the app hands over the
// orders it fetched from GrabFood (VeltaLia), ShopeeFood and GoFood. Part of the backend stand-in
// (BackendServer.kt); everything lives in memory (DeliveryState). Tests set up orders with addOrder
// and the other setters below, or let the app push platform orders through the sync endpoints.
package backend

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.security.MessageDigest
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/** A print request the app sent for an order (POST o2oms/delivery/v1/order/print). */
data class DeliveryPrintJob(val shopId: String, val orderId: String, val paperTypes: List<String>)

/** A platform merchant account the shop authorised (uploaded after a platform login). */
data class AuthMerchantRecord(
    val platform: String,
    var merchantId: String = "",
    var merchantName: String? = null,
    var token: String? = null,
    var deviceId: String? = null,
)

class DeliveryState {
    /** order id -> (shop id, order document in DeliveryOrderDetailModel's JSON shape) */
    val orders = ConcurrentHashMap<String, Pair<String, JsonObject>>()

    /** "platform|platform order id" -> order id, for orders that came from a platform sync */
    val platformOrders = ConcurrentHashMap<String, String>()

    /** "platform|platform order id" -> the last version the app pushed */
    val platformVersions = ConcurrentHashMap<String, Int>()

    /** "platform|shop id" -> platform order ids the backend wants fetched again (update_list) */
    val pendingUpdates = ConcurrentHashMap<String, MutableSet<String>>()

    /** shop id -> third-party delivery setting document */
    val settings = ConcurrentHashMap<String, JsonObject>()

    /** shop id -> authorised platform merchants */
    val merchants = ConcurrentHashMap<String, CopyOnWriteArrayList<AuthMerchantRecord>>()

    /** platform -> "open" / "close" (absent: "open") */
    val serviceStatus = ConcurrentHashMap<String, String>()

    /** pay channels whose prepaid online orders can be refunded */
    val refundAllowChannels = CopyOnWriteArrayList<String>()

    /** pay channels whose cash-on-delivery online orders cannot be refunded */
    val refundNotAllowChannels = CopyOnWriteArrayList<String>()

    val printJobs = CopyOnWriteArrayList<DeliveryPrintJob>()
}

object DeliveryEndpoints : Endpoints {

    /** The platforms the stand-in knows, as the app's Platform enum names them. */
    val PLATFORMS = listOf("veltalia", "shopeefood", "gofood", "ubereats", "wolt", "haat")

    /** Failure codes of the delivery endpoints. */
    const val CODE_ORDER_NOT_FOUND = 40401
    const val CODE_ILLEGAL_STATUS = 40901
    const val CODE_ALREADY_REFUNDED = 40902
    const val CODE_REFUND_NOT_ALLOWED = 40903

    /** Open orders: every status that is not final. */
    private val OPEN_STATUSES = setOf("upcoming", "to_accept", "preparing", "ready", "out_of_delivery")

    fun state(server: BackendServer) = server.state.part(DeliveryState::class.java) { DeliveryState() }

    // ---- set-up for tests ----

    /**
     * Adds (or replaces) an order of [shopId]; [order] is in DeliveryOrderDetailModel's JSON shape and
     * needs at least "order_id". Missing basics (platform "orderpin", status "to_accept", order_at
     * now, a platform's order paid there) are filled in. Returns the stored document.
     */
    fun addOrder(server: BackendServer, shopId: String, order: JsonObject): JsonObject {
        val doc = order.deepCopy()
        val orderId = doc.str("order_id") ?: UUID.randomUUID().toString().replace("-", "").also { doc.addProperty("order_id", it) }
        if (doc.str("platform") == null) doc.addProperty("platform", "orderpin")
        if (doc.str("status") == null) doc.addProperty("status", "to_accept")
        if (doc.str("order_status") == null) doc.addProperty("order_status", doc.str("status"))
        if (doc.str("paid_status") == null && doc.str("platform") != "orderpin") doc.addProperty("paid_status", "paid")
        val times = doc.obj("times")
        if (!times.has("order_at")) times.addProperty("order_at", System.currentTimeMillis())
        if (!doc.has("fare")) doc.add("fare", JsonObject().apply { addProperty("total_price", 0) })
        state(server).orders[orderId] = shopId to doc
        doc.str("platform_order_id")?.let { state(server).platformOrders["${doc.str("platform")}|$it"] = orderId }
        return doc
    }

    /** The stored order document, or null. */
    fun order(server: BackendServer, orderId: String): JsonObject? = state(server).orders[orderId]?.second

    /** Stores the third-party delivery setting of [shopId] (as thirdparty_delivery_setting/query answers it). */
    fun setDeliverySetting(server: BackendServer, shopId: String, setting: JsonObject) {
        state(server).settings[shopId] = setting.deepCopy()
    }

    /** Sets a platform's service status ("open" or "close"). */
    fun setServiceStatus(server: BackendServer, platform: String, status: String) {
        state(server).serviceStatus[platform] = status
    }

    /** Makes the backend ask the app to fetch [platformOrderId] of [platform] again (update_list). */
    fun requestUpdate(server: BackendServer, shopId: String, platform: String, platformOrderId: String) {
        state(server).pendingUpdates.getOrPut("$platform|$shopId") { ConcurrentHashMap.newKeySet() }.add(platformOrderId)
    }

    // ---- helpers ----

    private fun JsonObject.str(name: String): String? =
        get(name)?.takeIf { it.isJsonPrimitive }?.asString?.takeIf { it.isNotEmpty() }

    private fun JsonObject.obj(name: String): JsonObject =
        get(name)?.takeIf { it.isJsonObject }?.asJsonObject ?: JsonObject().also { add(name, it) }

    private fun JsonObject.long(name: String): Long =
        get(name)?.takeIf { it.isJsonPrimitive }?.let { runCatching { it.asLong }.getOrNull() } ?: 0L

    private fun BackendRequest.list(name: String): List<String> =
        body.get(name)?.takeIf { it.isJsonArray }?.asJsonArray?.mapNotNull {
            it.takeIf { e -> e.isJsonPrimitive }?.asString
        } ?: emptyList()

    /** The shop the request acts for: its shop_id (which must be the session's) or the session's. */
    private fun shopOf(request: BackendRequest): String {
        val session = request.requireSession()
        val asked = request.string("shop_id")?.takeIf { it.isNotEmpty() } ?: request.pathParams["shop_id"]
        if (asked != null && asked.isNotEmpty() && asked != session.shopId) throw ApiFailure(403, "no access to shop")
        return session.shopId
    }

    private fun orderOf(server: BackendServer, request: BackendRequest, orderId: String?): JsonObject {
        val shopId = shopOf(request)
        val entry = orderId?.let { state(server).orders[it] } ?: throw ApiFailure(CODE_ORDER_NOT_FOUND, "order not found")
        if (entry.first != shopId) throw ApiFailure(CODE_ORDER_NOT_FOUND, "order not found")
        return entry.second
    }

    private fun status(order: JsonObject): String = order.str("status") ?: "to_accept"

    private fun setStatus(st: DeliveryState, order: JsonObject, status: String) {
        order.addProperty("status", status)
        order.addProperty("order_status", status)
        val times = order.obj("times")
        when (status) {
            "cancelled" -> {
                order.addProperty("is_cancelled", true)
                times.addProperty("cancelled_at", System.currentTimeMillis())
            }
            "ready" -> order.addProperty("meal_prepare_status", "completed")
            "preparing" -> order.addProperty("meal_prepare_status", "preparing")
            "out_of_delivery" -> order.addProperty("fulfillment_status", "out_of_delivery")
            "completed" -> order.addProperty("fulfillment_status", "completed")
        }
        // a platform order the backend changed is fetched again by the app's sync
        val platform = order.str("platform")
        val platformOrderId = order.str("platform_order_id")
        val shopId = st.orders[order.str("order_id")]?.first
        if (platform != null && platform != "orderpin" && platformOrderId != null && shopId != null) {
            st.pendingUpdates.getOrPut("$platform|$shopId") { ConcurrentHashMap.newKeySet() }.add(platformOrderId)
        }
    }

    private fun move(st: DeliveryState, order: JsonObject, from: Set<String>, to: String) {
        val current = status(order)
        if (current !in from) throw ApiFailure(CODE_ILLEGAL_STATUS, "order is $current")
        setStatus(st, order, to)
    }

    /** The status an order action or status update leads to, from the statuses it may start in. */
    private fun applyAction(st: DeliveryState, order: JsonObject, action: String, cancelReason: String?) {
        when (action) {
            "accept" -> move(st, order, setOf("to_accept", "upcoming"), "preparing")
            "ready" -> move(st, order, setOf("preparing"), "ready")
            "delivery" -> move(st, order, setOf("preparing", "ready"), "out_of_delivery")
            "pick_up_food", "complete" -> move(st, order, setOf("preparing", "ready", "out_of_delivery"), "completed")
            "cancel", "reject" -> {
                move(st, order, OPEN_STATUSES, "cancelled")
                order.addProperty("cancel_by", "merchant")
                cancelReason?.let { order.addProperty("cancel_reason", it) }
            }
            "notify_courier" -> bookCourier(order)
            "cancel_notify_courier" -> cancelCourier(order)
            else -> throw ApiFailure(400, "unknown action $action")
        }
    }

    private fun bookCourier(order: JsonObject) {
        if (status(order) !in OPEN_STATUSES) throw ApiFailure(CODE_ILLEGAL_STATUS, "order is ${status(order)}")
        val info = order.obj("third_party_delivery_info")
        if (info.str("delivery_id") != null && info.str("delivery_status") !in setOf("canceled", "returned")) {
            throw ApiFailure(CODE_ILLEGAL_STATUS, "courier already booked")
        }
        info.addProperty("delivery_id", "D" + UUID.randomUUID().toString().replace("-", "").take(10))
        info.addProperty("delivery_status", "pending")
    }

    private fun cancelCourier(order: JsonObject) {
        val info = order.obj("third_party_delivery_info")
        if (info.str("delivery_id") == null) throw ApiFailure(CODE_ILLEGAL_STATUS, "no courier booked")
        info.addProperty("delivery_status", "canceled")
    }

    /** How many dishes the order holds (its dish lines' quantities). */
    private fun dishesQuantity(order: JsonObject): Int =
        order.get("dishes_item_info")?.takeIf { it.isJsonObject }?.asJsonObject?.get("items")?.takeIf { it.isJsonArray }?.asJsonArray
            ?.sumOf { item -> item.asJsonObject.get("quantity")?.let { runCatching { it.asString.toDouble().toInt() }.getOrNull() } ?: 0 } ?: 0

    /** An order as the open order list shows it (DeliveryListItemModel's JSON shape). */
    private fun listItem(order: JsonObject): JsonObject {
        val fare = order.obj("fare")
        val times = order.obj("times")
        return JsonObject().apply {
            addProperty("order_id", order.str("order_id"))
            addProperty("platform", order.str("platform") ?: "")
            addProperty("platform_order_id", order.str("platform_order_id") ?: "")
            addProperty("status", status(order))
            addProperty("order_status", order.str("order_status") ?: status(order))
            addProperty("meal_prepare_status", order.str("meal_prepare_status"))
            addProperty("fulfillment_status", order.str("fulfillment_status"))
            addProperty("paid_status", order.str("paid_status"))
            addProperty("amount_display", fare.long("total_price"))
            addProperty("currency", order.str("currency") ?: "")
            addProperty("delivery_method", order.str("delivery_method") ?: "")
            addProperty("order_source", order.str("order_source") ?: "")
            addProperty("dishes_quantity", dishesQuantity(order))
            addProperty("meal_number", order.str("meal_number") ?: "")
            addProperty("is_urge", order.get("is_urge")?.asBoolean ?: false)
            addProperty("order_at", times.long("order_at"))
            addProperty("pick_up_at", times.long("pick_up_at"))
            addProperty("platform_merchant_name", order.str("platform_merchant_name"))
            addProperty("platform_store_id", order.str("platform_merchant_id"))
            addProperty("delivery_status", order.get("third_party_delivery_info")?.takeIf { it.isJsonObject }
                ?.asJsonObject?.str("delivery_status"))
            addProperty("payment_method", order.get("payment")?.takeIf { it.isJsonObject }?.asJsonObject?.str("method"))
        }
    }

    private fun counts(orders: List<JsonObject>): Map<String, Int> {
        fun count(s: String) = orders.count { status(it) == s }
        return mapOf(
            "quantity_in_upcoming" to count("upcoming"),
            "quantity_in_preparing" to count("preparing"),
            "quantity_in_ready" to count("ready"),
            "quantity_in_out_of_delivery" to count("out_of_delivery"),
            "quantity_in_to_accept" to count("to_accept"),
            "total" to orders.size,
        )
    }

    /** The shop's open orders that match the list query's filters, newest first. */
    private fun openOrders(server: BackendServer, request: BackendRequest, shopId: String): List<JsonObject> {
        val statuses = request.list("status_list").toSet()
        val platforms = request.list("platform_list").toSet()
        val methods = request.list("delivery_method").toSet()
        val keywords = request.string("keywords")?.trim().orEmpty()
        return state(server).orders.values.asSequence()
            .filter { it.first == shopId }
            .map { it.second }
            .filter { status(it) in OPEN_STATUSES }
            .filter { statuses.isEmpty() || status(it) in statuses }
            .filter { platforms.isEmpty() || it.str("platform") in platforms || it.str("platform") == "orderpin" }
            .filter { methods.isEmpty() || it.str("delivery_method") in methods }
            .filter {
                keywords.isEmpty() || listOf("order_id", "platform_order_id", "meal_number")
                    .any { key -> it.str(key)?.contains(keywords, ignoreCase = true) == true }
            }
            .sortedWith(compareByDescending<JsonObject> { it.obj("times").long("order_at") }.thenBy { it.str("order_id") })
            .toList()
    }

    // ---- the order service's view of the same orders (one state: HomeOrderEndpoints, OrderHistoryEndpoints) ----

    /**
     * The shop's online and platform orders as the order centre lists them (OngoingOrderItemModel's JSON
     * shape), of [types] (all when empty) and matching [keyword]: each until it is cancelled or refunded
     * (a completed one is refunded from its page).
     */
    fun centreOrders(server: BackendServer, shopId: String, types: List<String>, keyword: String): List<JsonObject> =
        state(server).orders.values.filter { it.first == shopId && status(it.second) !in setOf("cancelled", "refunded") }.map { (_, o) ->
            JsonObject().apply {
                val own = o.str("platform") == "orderpin"
                addProperty("order_id", o.str("order_id"))
                addProperty("order_type", if (own) o.str("delivery_method") else "third_party")
                addProperty("platform", o.str("platform")?.takeIf { !own })
                addProperty("platform_name", (o.str("platform_name") ?: o.str("platform"))?.takeIf { !own })
                addProperty("origin", o.str("origin") ?: "online")
                addProperty("orderStatus", o.str("order_status") ?: status(o))
                addProperty("mealPrepareStatus", o.str("meal_prepare_status"))
                addProperty("paidStatus", o.str("paid_status"))
                addProperty("fulfillmentStatus", o.str("fulfillment_status"))
                addProperty("pick_up_code", o.str("meal_number"))
                addProperty("dishes_num", dishesQuantity(o))
                addProperty("total_price", o.obj("fare").long("total_price"))
                addProperty("create_at", o.obj("times").long("order_at"))
            }
        }.filter { (types.isEmpty() || it.str("order_type") in types) && (keyword.isEmpty() || it.str("pick_up_code")?.contains(keyword, true) == true) }

    /**
     * A step the order service (orderpin/order/b/v1/order/operate) takes on an online order, by its code: 4 the
     * meal is ready, 5 picked up (a delivery: handed over), 6 handed to the courier, 7 delivered. Null when
     * [orderId] is no online order.
     */
    fun operate(server: BackendServer, request: BackendRequest, orderId: String?, action: Int?): Any? {
        if (orderId == null || state(server).orders[orderId] == null) return null
        val order = orderOf(server, request, orderId)
        val pickUp = order.str("delivery_method") == "self_pick_up"
        val (to, fulfillment) = when (action) {
            4 -> "ready" to if (pickUp) "waiting_pickup" else "assigning"
            5 -> if (pickUp) "completed" to "fulfilled" else "out_of_delivery" to "delivering"
            6 -> "out_of_delivery" to "delivering"
            7 -> "completed" to "fulfilled"
            else -> throw ApiFailure(400, "unknown action $action")
        }
        move(state(server), order, if (action == 4) setOf("preparing") else setOf("ready", "out_of_delivery"), to)
        order.addProperty("fulfillment_status", fulfillment)
        return mapOf(
            "order_id" to orderId, "status" to status(order), "orderStatus" to status(order), "paidStatus" to order.str("paid_status"),
            "mealPrepareStatus" to order.str("meal_prepare_status"), "fulfillmentStatus" to fulfillment,
        )
    }

    // ---- platform sync (orders the app fetched from the platforms) ----

    private val ID_KEYS = listOf("platform_order_id", "order_id", "orderID", "orderId", "order_sn", "id", "order_no")
    private val VERSION_KEYS = listOf("version", "update_time", "updated_at", "updateTime", "updatedAt", "last_update_time")

    private fun parse(text: String?): JsonElement? =
        text?.takeIf { it.isNotBlank() }?.let { runCatching { JsonParser.parseString(it) }.getOrNull() }

    /** The first array of objects in [element] (depth first): the orders of a platform's list reply. */
    private fun orderArray(element: JsonElement?): JsonArray? {
        if (element == null) return null
        if (element.isJsonArray) {
            val array = element.asJsonArray
            if (array.size() > 0 && array.all { it.isJsonObject }) return array
            array.forEach { child -> orderArray(child)?.let { return it } }
        }
        if (element.isJsonObject) element.asJsonObject.entrySet().forEach { (_, child) -> orderArray(child)?.let { return it } }
        return null
    }

    private fun idOf(order: JsonObject): String? =
        ID_KEYS.firstNotNullOfOrNull { key -> order.get(key)?.takeIf { it.isJsonPrimitive }?.asString?.takeIf { it.isNotEmpty() } }

    /** The platform's version of an order: its version/update time, else a digest of its content. */
    private fun versionOf(order: JsonObject): Int =
        VERSION_KEYS.firstNotNullOfOrNull { key ->
            order.get(key)?.takeIf { it.isJsonPrimitive }?.let { runCatching { (it.asLong % Int.MAX_VALUE).toInt() }.getOrNull() }
        } ?: (order.toString().hashCode() and Int.MAX_VALUE)

    /** The orders of a pushed platform list the backend has no current copy of. */
    private fun wanted(server: BackendServer, platform: String, originData: String?): List<Map<String, Any>> {
        val versions = state(server).platformVersions
        return orderArray(parse(originData))?.mapNotNull { element ->
            val order = element.asJsonObject
            val id = idOf(order) ?: return@mapNotNull null
            val version = versionOf(order)
            if (versions["$platform|$id"] == version) null
            else mapOf("order_id" to id, "version" to version, "force" to false)
        } ?: emptyList()
    }

    /** The status of a platform order from its raw detail. */
    /** The statuses in the order an order goes through them. */
    private val FLOW = listOf("to_accept", "upcoming", "preparing", "ready", "out_of_delivery", "completed", "cancelled", "refunded")

    private fun platformStatus(raw: JsonObject): String {
        val text = listOf("status", "state", "order_status", "orderState", "currentState")
            .firstNotNullOfOrNull { raw.get(it)?.takeIf { e -> e.isJsonPrimitive }?.asString }?.lowercase() ?: ""
        return when {
            "cancel" in text || "reject" in text || "fail" in text -> "cancelled"
            "deliver" in text && "deliver" != text && ("ing" in text || "out" in text || "pick" in text) -> "out_of_delivery"
            "complet" in text || "finish" in text || "collected" in text || "delivered" in text -> "completed"
            "ready" in text || "prepared" in text -> "ready"
            "accept" in text || "prepar" in text || "confirm" in text || "cook" in text -> "preparing"
            "schedul" in text || "upcoming" in text -> "upcoming"
            else -> "to_accept"
        }
    }

    /** Takes a platform order's raw detail pushed by the app and keeps it as the shop's order. */
    private fun acceptDetail(server: BackendServer, request: BackendRequest, platform: String): Any? {
        val shopId = shopOf(request)
        val platformOrderId = request.string("platform_order_id") ?: throw ApiFailure(400, "platform_order_id missing")
        val originData = request.string("origin_data")
        val raw = parse(originData)?.let { element ->
            when {
                element.isJsonObject -> element.asJsonObject.let { o ->
                    // platforms wrap the order as {"data": {...}} or {"order": {...}}
                    listOf("order", "data").firstNotNullOfOrNull { k -> o.get(k)?.takeIf { it.isJsonObject }?.asJsonObject } ?: o
                }
                else -> null
            }
        } ?: JsonObject()
        val version = request.body.get("version")?.let { runCatching { it.asInt }.getOrNull() } ?: versionOf(raw)
        val force = request.body.get("force")?.let { runCatching { it.asBoolean }.getOrNull() } ?: false
        val st = state(server)
        val key = "$platform|$platformOrderId"
        if (!force && st.platformVersions[key] == version && st.platformOrders[key] != null) return null

        val orderId = st.platformOrders[key] ?: "${platform.take(2).uppercase()}${UUID.randomUUID().toString().replace("-", "").take(14)}"
        val doc = st.orders[orderId]?.second ?: JsonObject().apply {
            addProperty("order_id", orderId)
            addProperty("platform", platform)
            addProperty("platform_order_id", platformOrderId)
            addProperty("order_source", platform)
            addProperty("paid_status", "paid")
            addProperty("delivery_method", "delivery")
            add("times", JsonObject().apply { addProperty("order_at", System.currentTimeMillis()) })
        }
        // the platform's status moves the order on, never back behind a step the shop already took (e.g. ready)
        val status = platformStatus(raw).let { pushed -> doc.str("status")?.takeIf { FLOW.indexOf(it) > FLOW.indexOf(pushed) } ?: pushed }
        doc.addProperty("status", status)
        doc.addProperty("order_status", status)
        val total = listOf("total_price", "total", "amount", "total_amount", "totalPrice")
            .firstNotNullOfOrNull { k -> raw.get(k)?.takeIf { it.isJsonPrimitive }?.let { runCatching { it.asLong }.getOrNull() } }
        doc.obj("fare").addProperty("total_price", total ?: doc.obj("fare").long("total_price"))
        val mealNumber = listOf("short_order_number", "displayID", "display_id", "meal_number", "pickup_code")
            .firstNotNullOfOrNull { k -> raw.get(k)?.takeIf { it.isJsonPrimitive }?.asString }
        doc.addProperty("meal_number", mealNumber ?: platformOrderId.takeLast(4))
        st.merchants[shopId]?.firstOrNull { it.platform == platform }?.let {
            doc.addProperty("platform_merchant_id", it.merchantId)
            doc.addProperty("platform_merchant_name", it.merchantName)
        }
        doc.addProperty("origin_data", originData ?: "{}")
        st.orders[orderId] = shopId to doc
        st.platformOrders[key] = orderId
        st.platformVersions[key] = version
        st.pendingUpdates["$platform|$shopId"]?.remove(platformOrderId)
        return null
    }

    /** The platform order ids the backend wants fetched again, handed out once. */
    private fun takeUpdates(server: BackendServer, platform: String, shopId: String): List<Map<String, Any>> {
        val pending = state(server).pendingUpdates["$platform|$shopId"] ?: return emptyList()
        val ids = pending.toList()
        pending.removeAll(ids.toSet())
        return ids.map { mapOf("order_id" to it, "version" to (state(server).platformVersions["$platform|$it"] ?: 0), "force" to true) }
    }

    private fun defaultSetting(): JsonObject = JsonObject().apply {
        addProperty("service_status", "activated")
        add("support_platform", JsonArray().apply {
            listOf("veltalia" to "GrabFood", "shopeefood" to "ShopeeFood", "gofood" to "GoFood").forEach { (p, name) ->
                add(JsonObject().apply {
                    addProperty("platform", p)
                    addProperty("platform_name", name)
                    addProperty("platform_logo_url", "")
                    addProperty("platform_unavailable_logo_url", "")
                    addProperty("status", "activated")
                    addProperty("is_platform_abnormal", false)
                    addProperty("is_version_support", true)
                    addProperty("min_support_app_version", "")
                })
            }
        })
    }

    private fun sha256(text: String): String =
        MessageDigest.getInstance("SHA-256").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }

    override fun register(server: BackendServer) {
        fun get(path: String, block: (BackendRequest) -> Any?) = server.get(path, block)
        fun post(path: String, block: (BackendRequest) -> Any?) = server.post(path, block)

        // ---- orders ----

        get("o2oms/delivery/v1/order/detail/{order_id}") { request ->
            orderOf(server, request, request.pathParams["order_id"]).deepCopy().apply {
                // a paid order shows its payment (online, of its total, where the order names none)
                val total = obj("fare").long("total_price")
                if (str("paid_status") == "paid" && !has("payment")) add("payment", JsonObject().apply { addProperty("platform", "online_payment"); addProperty("amount", total) })
            }
        }

        post("o2oms/delivery/v1/order/unclosed/list") { request ->
            val shopId = shopOf(request)
            val all = openOrders(server, request, shopId)
            val anchor = request.string("anchor_id").orEmpty()
            val pageSize = request.body.get("page_size")?.let { runCatching { it.asInt }.getOrNull() }?.takeIf { it > 0 } ?: 20
            val start = if (anchor.isEmpty()) 0 else all.indexOfFirst { it.str("order_id") == anchor } + 1
            val page = all.drop(start).take(pageSize)
            mapOf(
                "anchor_id" to (if (start + page.size < all.size) page.lastOrNull()?.str("order_id") ?: "" else ""),
                "total" to all.size,
                "items" to page.map { listItem(it) },
                "order_status_quantity" to counts(
                    state(server).orders.values.filter { it.first == shopId }.map { it.second }.filter { status(it) in OPEN_STATUSES }
                ),
            )
        }

        post("o2oms/delivery/v1/order/unclosed/count") { request ->
            val shopId = shopOf(request)
            val platforms = request.list("platform_list").toSet()
            counts(
                state(server).orders.values.filter { it.first == shopId }.map { it.second }
                    .filter { status(it) in OPEN_STATUSES }
                    .filter { platforms.isEmpty() || it.str("platform") in platforms || it.str("platform") == "orderpin" }
            )
        }

        post("o2oms/delivery/v1/order/{status}/update") { request ->
            val order = orderOf(server, request, request.string("order_id"))
            applyAction(state(server), order, request.pathParams["status"] ?: "", request.string("cancel_reason") ?: request.string("remark"))
            null
        }

        post("orderpin/delivery/b/v2/order/action") { request ->
            val order = orderOf(server, request, request.string("order_id"))
            val pin = request.string("granter_pin_code")
            if (!pin.isNullOrEmpty()) {
                val shopId = shopOf(request)
                val granted = LoginEndpoints.state(server).users.values.any { it.shopId == shopId && it.pinCode == pin && it.enabled }
                if (!granted) throw ApiFailure(LoginEndpoints.CODE_PIN_CODE_INVALID, "pin code invalid")
            }
            applyAction(state(server), order, request.string("action") ?: "", request.string("cancel_reason"))
            null
        }

        post("orderpin/delivery/b/v1/order/refund") { request ->
            val order = orderOf(server, request, request.string("order_id"))
            when (status(order)) {
                "refunded" -> throw ApiFailure(CODE_ALREADY_REFUNDED, "order already refunded")
                "to_accept", "upcoming" -> throw ApiFailure(CODE_ILLEGAL_STATUS, "order is ${status(order)}")
            }
            val payment = order.get("payment")?.takeIf { it.isJsonObject }?.asJsonObject
            val channel = payment?.str("platform") ?: payment?.str("method")
            val cod = order.get("is_cod")?.takeIf { it.isJsonPrimitive }?.asBoolean == true
            if (cod && channel != null && channel in state(server).refundNotAllowChannels) {
                throw ApiFailure(CODE_REFUND_NOT_ALLOWED, "refund not allowed for $channel")
            }
            setStatus(state(server), order, "refunded")
            val amount = order.obj("fare").long("total_price")
            order.add("refund_info", JsonObject().apply {
                addProperty("status", "settled")
                addProperty("amount", amount)
                addProperty("due_time", System.currentTimeMillis())
            })
            mapOf("order_id" to order.str("order_id"), "refund_amount" to amount)
        }

        post("o2oms/delivery/v1/order/print") { request ->
            val order = orderOf(server, request, request.string("order_id"))
            PrinterEndpoints.onlineCloudPrinters(server, shopOf(request))
            state(server).printJobs += DeliveryPrintJob(shopOf(request), order.str("order_id")!!, request.list("paper_type_list"))
            null
        }

        post("orderpin/delivery/b/v1/order/urge") { request ->
            val order = orderOf(server, request, request.string("order_id"))
            if (order.get("is_urge")?.asBoolean == true) throw ApiFailure(CODE_ILLEGAL_STATUS, "already urged")
            order.addProperty("is_urge", true)
            null
        }

        post("orderpin/delivery/v1/thirdparty_delivery/create_delivery") { request ->
            bookCourier(orderOf(server, request, request.string("order_id")))
            null
        }

        post("orderpin/delivery/v1/thirdparty_delivery/cancel_delivery") { request ->
            cancelCourier(orderOf(server, request, request.string("order_id")))
            null
        }

        // ---- refund channels, service status ----

        get("orderpin/delivery/b/v1/order/refund/allow_channel/list") { request ->
            shopOf(request)
            mapOf("channel_list" to state(server).refundAllowChannels.toList())
        }

        get("orderpin/delivery/b/v1/order/refund/cod/not_allowed_channel/list") { request ->
            shopOf(request)
            mapOf("channel_list" to state(server).refundNotAllowChannels.toList())
        }

        get("o2oms/delivery/v1/platform/service_status/{country}") { request ->
            request.requireSession()
            mapOf("items" to PLATFORMS.map { mapOf("platform" to it, "status" to (state(server).serviceStatus[it] ?: "open")) })
        }

        // ---- delivery setting, authorised merchants ----

        post("orderpin/delivery/v1/shop/thirdparty_delivery_setting/query") { request ->
            val shopId = shopOf(request)
            (state(server).settings[shopId] ?: defaultSetting()).deepCopy()
        }

        post("orderpin/delivery/v1/shop/thirdparty_delivery_setting/update") { request ->
            val shopId = shopOf(request)
            val setting = state(server).settings.getOrPut(shopId) { defaultSetting() }
            request.body.entrySet().filter { it.key !in setOf("shop_id", "app_version", "system_source") }
                .forEach { (k, v) -> setting.add(k, v.deepCopy()) }
            null
        }

        get("orderpin/delivery/b/v2/user/auth_merchant_list/{shop_id}") { request ->
            val shopId = shopOf(request)
            mapOf("merchantList" to (state(server).merchants[shopId] ?: emptyList()).filter { it.merchantId.isNotEmpty() }.map {
                mapOf(
                    "platform" to it.platform,
                    "third_party_platform_merchant_id" to it.merchantId,
                    "third_party_platform_merchant_name" to it.merchantName,
                )
            })
        }

        post("orderpin/delivery/v1/third_party_merchant/shop_info/upload") { request ->
            val shopId = shopOf(request)
            val platform = request.string("platform") ?: throw ApiFailure(400, "platform missing")
            val list = state(server).merchants.getOrPut(shopId) { CopyOnWriteArrayList() }
            val record = list.firstOrNull { it.platform == platform } ?: AuthMerchantRecord(platform).also { list += it }
            request.string("third_party_platform_merchant_id")?.let { record.merchantId = it }
            request.string("third_party_platform_merchant_name")?.let { record.merchantName = it }
            request.string("third_party_platform_token")?.let { record.token = it }
            request.string("device_id")?.let { record.deviceId = it }
            null
        }

        // ---- GrabFood (VeltaLia) sync ----

        post("o2oms/delivery/v1/veltalia/order/list/push") { request ->
            shopOf(request)
            mapOf(
                "req_more_data" to false,
                "req_order_list" to wanted(server, "veltalia", request.string("origin_data")),
                "req_page_num" to 0,
                "req_page_size" to 0,
            )
        }

        post("o2oms/delivery/v1/veltalia/order/detail/push") { request ->
            acceptDetail(server, request, "veltalia")
        }

        get("o2oms/delivery/v1/veltalia/order/update_list/query/{shop_id}") { request ->
            mapOf("order_id_list" to takeUpdates(server, "veltalia", shopOf(request)))
        }

        // ---- ShopeeFood sync ----

        post("orderpin/delivery/v1/shopeefood/order/list/push") { request ->
            shopOf(request)
            mapOf(
                "req_more_data" to false,
                "next_id" to "",
                "next_timestamp" to 0,
                "req_order_list" to wanted(server, "shopeefood", request.string("origin_data")),
            )
        }

        post("orderpin/delivery/v1/shopeefood/order/detail/push") { request ->
            acceptDetail(server, request, "shopeefood")
        }

        get("orderpin/delivery/v1/shopeefood/order/update_list/query/{shop_id}") { request ->
            mapOf("order_id_list" to takeUpdates(server, "shopeefood", shopOf(request)))
        }

        // The Shopee login body: the account with its password hashed, as Shopee's login expects it.
        post("orderpin/delivery/b/v1/user/queryencryptpassword") { request ->
            request.requireSession()
            val account = request.string("account") ?: throw ApiFailure(400, "account missing")
            val password = request.string("password") ?: throw ApiFailure(400, "password missing")
            val body = JsonObject().apply {
                if (account.all { it.isDigit() || it == '+' }) addProperty("phone", account)
                else if ('@' in account) addProperty("email", account)
                else addProperty("username", account)
                addProperty("password", sha256(password))
                addProperty("support_ivs", true)
            }
            mapOf("post_data" to body.toString())
        }

        // ---- GoFood sync ----

        post("orderpin/delivery/v1/gofood/order/list/push") { request ->
            shopOf(request)
            val wanted = wanted(server, "gofood", request.string("origin_data"))
            mapOf(
                "order_id_list" to wanted.map { mapOf("order_id" to it["order_id"], "version" to it["version"]) },
                "req_order_list" to wanted.map { mapOf("order_id" to it["order_id"], "version" to it["version"]) },
                "next_page" to null,
            )
        }

        post("orderpin/delivery/v1/gofood/order/detail/push") { request ->
            acceptDetail(server, request, "gofood")
        }

        post("orderpin/delivery/v1/gofood/order/update_list/query") { request ->
            val updates = takeUpdates(server, "gofood", shopOf(request))
                .map { mapOf("order_id" to it["order_id"], "version" to it["version"]) }
            mapOf("order_id_list" to updates, "req_order_list" to updates, "next_page" to null)
        }

        // The courier's arrival time GoFood reported for an order (origin_data: the tracking reply).
        post("orderpin/delivery/v1/gofood/order/driver_arrival_at/update") { request ->
            val shopId = shopOf(request)
            val raw = parse(request.string("origin_data"))?.takeIf { it.isJsonObject }?.asJsonObject ?: return@post null
            val platformOrderId = idOf(raw) ?: return@post null
            val orderId = state(server).platformOrders["gofood|$platformOrderId"] ?: return@post null
            val order = state(server).orders[orderId]?.takeIf { it.first == shopId }?.second ?: return@post null
            val arrival = listOf("estimated_driver_arrival_at", "eta", "driver_arrival_at", "arrival_time")
                .firstNotNullOfOrNull { k -> raw.get(k)?.takeIf { it.isJsonPrimitive }?.let { runCatching { it.asLong }.getOrNull() } }
            if (arrival != null) order.obj("times").addProperty("estimated_driver_arrival_at", arrival)
            null
        }
    }
}
