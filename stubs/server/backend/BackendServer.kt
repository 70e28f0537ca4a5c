// Stand-in for the shop's own backend (the server NetClient.ApiHost points at), for tests and runs.
// The real backend can't be had, so this small HTTP server on 127.0.0.1 answers the endpoints the
// app calls from in-memory state (BackendState). Start it, then point the app at it with the
// setting NetClient reads:  System.setProperty("orderpin.api.host", server.baseUrl).
// Replies have the backend's shape: {"code":0,"msg":"success","data":…} (code 0 = success), every
// reply carries the request's x-tid trace header back, and an unknown or missing token gets 401.
// Each area keeps its endpoints in its own file (e.g. SubscriptionEndpoints.kt) and lists them in
// BackendServer.endpointSets below.
package backend

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.net.InetAddress
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest

/** One set of endpoints; [register] adds its routes to the server. */
interface Endpoints {
    fun register(server: BackendServer)
}

/** A handler's way to answer with a failure code (HTTP 200, "code" != 0), with the reply's [data] if it has any. */
class ApiFailure(val code: Int, val msg: String, val data: Any? = null) : RuntimeException(msg)

/** Answers HTTP 401, as the backend does for a missing, unknown or revoked token. */
class Unauthorized : RuntimeException("unauthorized")

class BackendRequest(
    val method: String,
    val path: String,
    val pathParams: Map<String, String>,
    val query: Map<String, String>,
    val headers: Map<String, String>,
    val body: JsonObject,
    val session: Session?,
) {
    fun requireSession(): Session = session ?: throw Unauthorized()

    fun string(name: String): String? =
        body.get(name)?.takeIf { !it.isJsonNull }?.asString ?: query[name] ?: pathParams[name]
}

class BackendServer {

    /** Every area's endpoints; an area adds its object here. */
    private val endpointSets: List<Endpoints> = listOf(
        SubscriptionEndpoints,
        LoginEndpoints,
        ShopEndpoints,
        PrinterEndpoints,
        ShiftEndpoints,
        OrderHistoryEndpoints,
        DeliveryEndpoints,
        StoreSettingsEndpoints,
        CrmEndpoints,
        CheckoutEndpoints,
        CallWaiterEndpoints,
        PeripheralEndpoints,
        HomeOrderEndpoints,
        TableEndpoints,
        OrderEndpoints,
        ReportEndpoints,
    )

    val state = BackendState()
    val gson = Gson()

    /** The realtime stand-in the backend pushes its OrderPin:* events over, once a test attaches one. */
    var pushes: realtime.RealtimeServer? = null

    private val server = MockWebServer()
    private val routes = mutableListOf<Route>()

    private class Route(val method: String, val segments: List<String>, val handler: (BackendRequest) -> Any?)

    /** The base URL to give the app, e.g. "http://127.0.0.1:41234/". Valid after start(). */
    val baseUrl: String
        get() = "http://127.0.0.1:${server.port}/"

    /** Adds a route; [path] may hold {name} segments, read back as pathParams. */
    fun route(method: String, path: String, handler: (BackendRequest) -> Any?) {
        routes += Route(method.uppercase(), path.trim('/').split('/'), handler)
    }

    fun post(path: String, handler: (BackendRequest) -> Any?) = route("POST", path, handler)

    fun get(path: String, handler: (BackendRequest) -> Any?) = route("GET", path, handler)

    /** Starts on a free port of 127.0.0.1 and returns the base URL. */
    fun start(): String {
        endpointSets.forEach { it.register(this) }
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = answer(request)
        }
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        return baseUrl
    }

    fun shutdown() {
        server.shutdown()
    }

    private fun answer(request: RecordedRequest): MockResponse {
        val url = request.requestUrl ?: return MockResponse().setResponseCode(400)
        val xid = request.getHeader("x-tid") ?: UUID.randomUUID().toString().replace("-", "")
        val segments = url.encodedPath.trim('/').split('/')
        val method = request.method ?: "GET"
        var params: Map<String, String> = emptyMap()
        val route = routes.firstOrNull { route ->
            route.method == method && match(route.segments, segments)?.also { params = it } != null
        } ?: return json(404, JsonObject().apply {
            addProperty("code", 404)
            addProperty("msg", "no such endpoint: $method /${segments.joinToString("/")}")
        }, xid)

        val bodyText = request.body.readUtf8()
        val body = if (bodyText.isBlank()) JsonObject() else JsonParser.parseString(bodyText).let {
            if (it.isJsonObject) it.asJsonObject else JsonObject().apply { add("body", it) }
        }
        val token = request.getHeader("Authorization")?.removePrefix("Bearer ")
        val backendRequest = BackendRequest(
            method = method,
            path = url.encodedPath,
            pathParams = params,
            query = url.queryParameterNames.associateWith { url.queryParameter(it) ?: "" },
            headers = request.headers.toMap(),
            body = body,
            session = token?.let { state.sessions[it] },
        )
        return try {
            val data = route.handler(backendRequest)
            json(200, JsonObject().apply {
                addProperty("code", 0)
                addProperty("msg", "success")
                addProperty("xid", xid)
                add("data", toJson(data))
            }, xid)
        } catch (e: Unauthorized) {
            json(401, JsonObject().apply {
                addProperty("code", 401)
                addProperty("msg", "token invalid")
            }, xid)
        } catch (e: ApiFailure) {
            json(200, JsonObject().apply {
                addProperty("code", e.code)
                addProperty("msg", e.msg)
                addProperty("xid", xid)
                e.data?.let { add("data", toJson(it)) }
            }, xid)
        }
    }

    private fun toJson(data: Any?): JsonElement = when (data) {
        null, Unit -> JsonNull.INSTANCE
        is JsonElement -> data
        else -> gson.toJsonTree(data)
    }

    private fun match(pattern: List<String>, path: List<String>): Map<String, String>? {
        if (pattern.size != path.size) return null
        val params = mutableMapOf<String, String>()
        for (i in pattern.indices) {
            val p = pattern[i]
            if (p.startsWith("{") && p.endsWith("}")) {
                params[p.substring(1, p.length - 1)] = path[i]
            } else if (p != path[i]) {
                return null
            }
        }
        return params
    }

    private fun json(status: Int, body: JsonObject, xid: String): MockResponse =
        MockResponse()
            .setResponseCode(status)
            .setHeader("Content-Type", "application/json; charset=utf-8")
            .setHeader("x-tid", xid)
            .setBody(gson.toJson(body))
}

/** Who a token was issued to. */
data class Session(val token: String, val userId: String, val shopId: String)

/**
 * The stand-in's in-memory state: the issued tokens, plus one part per area (see [part]) that the
 * area's endpoints keep their data in.
 */
class BackendState {
    val sessions = ConcurrentHashMap<String, Session>()

    private val parts = ConcurrentHashMap<Class<*>, Any>()

    /** Issues a new token for [userId] in [shopId] (a login). */
    fun issueToken(userId: String, shopId: String): Session {
        val session = Session(UUID.randomUUID().toString().replace("-", ""), userId, shopId)
        sessions[session.token] = session
        return session
    }

    /** Makes [token] invalid, as when another device logs in or the session expires. */
    fun revokeToken(token: String) {
        sessions.remove(token)
    }

    /** The area's own state object, made by [create] on first use. */
    @Suppress("UNCHECKED_CAST")
    fun <T : Any> part(type: Class<T>, create: () -> T): T = parts.getOrPut(type) { create() } as T
}
