// Stand-in for the delivery platforms' merchant APIs (for tests and runs), beginning with VeltaLia
// (GrabFood: api.grab.com / api.grabpay.com). The real platforms can't be had; the app sends every
// request meant for a platform host to the host in setting "orderpin.platform.host" (PlatformHosts,
// original host in header X-Platform-Host). Start it and point the app at it:
//   System.setProperty("orderpin.platform.host", platformServer.start())
// State lives in memory: merchant accounts (login -> jwt), each store's open / paused status, and
// the store's orders with their states; ShopeeFood: its orders' states and "ready". Replies are in the platform's own shape (no backend
// envelope); failures are HTTP errors (400 wrong password or illegal order state, 401 bad token).
package backend

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.net.InetAddress
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest

/** A GrabFood merchant account and its store. */
class GrabMerchant(
    val username: String,
    val password: String,
    val merchantId: String,
    val name: String,
) {
    /** "NORMAL" or "TEMPPAUSED". */
    @Volatile var state: String = "NORMAL"
    @Volatile var pauseEnd: String? = null
    /** The store's orders (order document in Grab's shape, "orderID" and "state" at least). */
    val orders = CopyOnWriteArrayList<JsonObject>()
}

class PlatformServer {
    val grabMerchants = ConcurrentHashMap<String, GrabMerchant>()
    /** jwt -> merchant username */
    val grabTokens = ConcurrentHashMap<String, String>()
    /** ShopeeFood (foody.shopee.*): the store's orders, order id -> state ("preparing", "ready", ...). */
    val shopeeOrders = ConcurrentHashMap<String, String>()
    /** Every request received, as "METHOD /path" (the host it was meant for is in X-Platform-Host). */
    val requests = CopyOnWriteArrayList<String>()

    private val gson = Gson()
    private val server = MockWebServer()

    val baseUrl: String
        get() = "http://127.0.0.1:${server.port}/"

    fun start(): String {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = answer(request)
        }
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        return baseUrl
    }

    // ---- set-up for tests ----

    fun addGrabMerchant(username: String, password: String, merchantId: String, name: String): GrabMerchant =
        GrabMerchant(username, password, merchantId, name).also { grabMerchants[username] = it }

    /** Adds an order to the merchant's store: [state] as Grab names it (e.g. "NEW", "ACCEPTED", "READY"). */
    fun addGrabOrder(merchant: GrabMerchant, orderId: String, displayId: String, total: Long, state: String = "NEW"): JsonObject =
        JsonObject().apply {
            addProperty("orderID", orderId)
            addProperty("displayID", displayId)
            addProperty("state", state)
            addProperty("totalPrice", total)
            addProperty("merchantID", merchant.merchantId)
            addProperty("updatedAt", System.currentTimeMillis())
        }.also { merchant.orders += it }

    /** A token of [merchant], as its login hands it out. */
    fun grabToken(merchant: GrabMerchant): String =
        ("grab-" + UUID.randomUUID().toString().replace("-", "")).also { grabTokens[it] = merchant.username }

    fun grabOrder(orderId: String): JsonObject? =
        grabMerchants.values.flatMap { it.orders }.firstOrNull { it.get("orderID").asString == orderId }

    // ---- serving ----

    private class Reply(val status: Int, val body: Any?)

    private fun answer(request: RecordedRequest): MockResponse {
        val url = request.requestUrl ?: return MockResponse().setResponseCode(400)
        val path = url.encodedPath.trim('/')
        val method = request.method ?: "GET"
        requests += "$method /$path"
        val text = request.body.readUtf8()
        val body = if (text.isBlank()) JsonObject() else JsonParser.parseString(text).let { if (it.isJsonObject) it.asJsonObject else JsonObject() }
        val reply = grab(method, path, body, request.getHeader("authorization")) ?: shopee(method, path)
            ?: Reply(404, mapOf("error" to "no such endpoint: $method /$path"))
        return MockResponse().setResponseCode(reply.status).setHeader("Content-Type", "application/json")
            .apply { if (reply.body != null) setBody(if (reply.body is String) reply.body else gson.toJson(reply.body)) }
    }

    private fun grabMerchant(token: String?): GrabMerchant? = token?.let { grabTokens[it] }?.let { grabMerchants[it] }

    private fun unauthorized() = Reply(401, mapOf("error" to "token invalid"))

    /** GrabFood's merchant API; null for a path it doesn't have. */
    private fun grab(method: String, path: String, body: JsonObject, token: String?): Reply? {
        if (method == "POST" && path == "mex-app/troy/user-profile/v1/login") {
            val merchant = grabMerchants[body.get("username")?.asString ?: ""]
            if (merchant == null || merchant.password != body.get("password")?.asString) {
                return Reply(400, mapOf("error" to "invalid username or password"))
            }
            val jwt = grabToken(merchant)
            return Reply(200, mapOf("data" to mapOf("data" to mapOf("jwt" to jwt, "user_profile" to mapOf("grab_food_entity_id" to merchant.merchantId)))))
        }
        if (!path.startsWith("mex-app/") && !path.startsWith("food/merchant/")) return null
        val merchant = grabMerchant(token) ?: return unauthorized()
        val segments = path.split('/')
        return when {
            method == "DELETE" && path == "mex-app/troy/v1/logout" -> {
                grabTokens.remove(token)
                Reply(200, mapOf("data" to null))
            }
            method == "GET" && path == "food/merchant/v2/merchants" ->
                Reply(200, mapOf("merchant" to mapOf("ID" to merchant.merchantId, "name" to merchant.name, "cePhone" to "")))
            method == "GET" && path == "food/merchant/v3/open-status" ->
                Reply(200, mapOf("isOpen" to (merchant.state == "NORMAL"), "meta" to mapOf("pauseEndingTime" to merchant.pauseEnd, "reopeningTime" to null)))
            method == "PUT" && path == "food/merchant/v1/merchant/status" -> {
                val from = body.get("fromState")?.asString
                val to = body.get("toState")?.asString ?: return Reply(400, mapOf("error" to "toState missing"))
                if (from != merchant.state) return Reply(400, mapOf("error" to "store is ${merchant.state}"))
                merchant.state = to
                merchant.pauseEnd = body.get("tempPauseRequest")?.takeIf { it.isJsonObject }?.asJsonObject?.get("tempPauseEnd")?.asString
                Reply(200, mapOf("isFirstStepSuccess" to true, "isSecondStepSuccess" to true))
            }
            method == "PUT" && path == "food/merchant/v1/merchant-pause/status" -> {
                if (body.get("isUnpause")?.asBoolean != true) return Reply(400, mapOf("error" to "isUnpause missing"))
                if (merchant.state != "TEMPPAUSED") return Reply(400, mapOf("error" to "store is ${merchant.state}"))
                merchant.state = "NORMAL"
                merchant.pauseEnd = null
                Reply(200, JsonObject())
            }
            method == "GET" && path == "food/merchant/v3/orders-pagination" ->
                Reply(200, orderPage(merchant.orders.filter { it.get("state").asString in setOf("NEW", "ACCEPTED", "READY", "DRIVER_ARRIVED") }))
            method == "GET" && path == "food/merchant/v1/scheduled-orders" ->
                Reply(200, orderPage(merchant.orders.filter { it.get("state").asString == "SCHEDULED" }))
            method == "GET" && path == "food/merchant/v1/reports/daily-pagination" ->
                Reply(200, orderPage(merchant.orders.filter { it.get("state").asString in setOf("COLLECTED", "DELIVERED", "CANCELLED") }))
            method == "GET" && segments.size == 5 && path.startsWith("food/merchant/v3/orders/") ->
                merchant.orders.firstOrNull { it.get("orderID").asString == segments[4] }
                    ?.let { Reply(200, JsonObject().apply { add("order", it.deepCopy()) }) }
                    ?: Reply(404, mapOf("error" to "order not found"))
            method == "POST" && path == "food/merchant/orders/mark" -> {
                val ids = body.get("orderIDs")?.takeIf { it.isJsonArray }?.asJsonArray?.map { it.asString }
                    ?: listOfNotNull(body.get("orderID")?.asString)
                val mark = body.get("markStatus")?.asString ?: return Reply(400, mapOf("error" to "markStatus missing"))
                val orders = ids.map { id -> merchant.orders.firstOrNull { it.get("orderID").asString == id } ?: return Reply(404, mapOf("error" to "order not found")) }
                orders.forEach { it.addProperty("state", mark); it.addProperty("updatedAt", System.currentTimeMillis()) }
                Reply(204, null)
            }
            method == "GET" && path == "food/merchant/v1/order-unchangeable-reasons" ->
                Reply(200, mapOf("cancelReasons" to listOf(
                    mapOf("cancelCode" to 1, "cancelReason" to "Items out of stock"),
                    mapOf("cancelCode" to 2, "cancelReason" to "Store is too busy"),
                )))
            method == "PUT" && segments.size == 5 && path.startsWith("food/merchant/v1/cancel-order/") -> {
                val order = merchant.orders.firstOrNull { it.get("orderID").asString == segments[4] }
                    ?: return Reply(404, mapOf("error" to "order not found"))
                if (order.get("state").asString in setOf("CANCELLED", "COLLECTED", "DELIVERED")) return Reply(400, mapOf("error" to "order is ${order.get("state").asString}"))
                order.addProperty("state", "CANCELLED")
                order.addProperty("cancelReason", body.get("cancelReason")?.asString)
                order.addProperty("updatedAt", System.currentTimeMillis())
                Reply(204, null)
            }
            else -> null
        }
    }

    /** ShopeeFood's seller API (answers in its {code, msg, data} envelope, code 0 = done); null for other paths. */
    private fun shopee(method: String, path: String): Reply? {
        val segments = path.split('/')
        if (method == "POST" && segments.size == 6 && path.startsWith("api/seller/orders/") && path.endsWith("/action/ready")) {
            val state = shopeeOrders[segments[3]] ?: return Reply(200, mapOf("code" to 404, "msg" to "order not found"))
            if (state != "preparing") return Reply(200, mapOf("code" to 400, "msg" to "order is $state"))
            shopeeOrders[segments[3]] = "ready"
            return Reply(200, mapOf("code" to 0, "msg" to "success", "data" to JsonObject()))
        }
        return null
    }

    private fun orderPage(orders: List<JsonObject>): JsonObject = JsonObject().apply {
        add("orders", JsonArray().apply { orders.forEach { add(it.deepCopy()) } })
        addProperty("hasMore", false)
    }
}
