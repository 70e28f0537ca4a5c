// Stand-in endpoints of the backend's user service ("secret:merchant"): account, PIN and device
// login, logout, the user's permissions, account changes, and the app's remote configuration;
// part of the backend stand-in (BackendServer.kt). Shops, users and the configuration live in
// memory and are set up by a test's own calls (addShop, addUser, setRemoteConfig); the configuration
// starts with the expiry reminders. A login invalidates the user's earlier tokens, as a login on
// another device does.
package backend

import com.google.gson.JsonObject
import java.util.concurrent.ConcurrentHashMap

/** A shop of the stand-in as the login and shop endpoints see it. */
data class ShopRecord(
    val shopId: String,
    var name: String,
    val supplierId: String,
    var country: String = "US",
    var countryName: String = "United States",
    var timezone: String = "America/New_York",
    var logo: String = "",
    var customText: String = "",
    /** Whether staff may log in with a PIN. */
    var pinLoginSupport: Boolean = false,
    /** Whether the shop has the POS service; without it nobody of the shop can log in here. */
    var hasPos: Boolean = true,
)

/** A staff account. */
data class UserRecord(
    val userId: String,
    val account: String,
    var password: String,
    val shopId: String,
    var nickname: String,
    var role: String,
    var permissions: MutableList<String>,
    var pinCode: String? = null,
    var enabled: Boolean = true,
    var username: String = account,
)

class LoginState {
    val shops = ConcurrentHashMap<String, ShopRecord>()
    val users = ConcurrentHashMap<String, UserRecord>()

    /** Failed account logins per account, reset by a successful one. */
    val failures = ConcurrentHashMap<String, Int>()

    /**
     * The remote configuration (GET o2oms/app/v1/remote_config). It holds the shop version's expiry reminders from
     * the start (warned 7, 3 and 1 days ahead), so that an unpaid or expired shop is warned and blocked on every start.
     */
    val remoteConfig = ConcurrentHashMap<String, Any>(mapOf(
        "expiration_reminder" to listOf(7, 3, 1).map { mapOf("left_expiration_days" to it) },
    ))
}

object LoginEndpoints : Endpoints {

    // The backend's failure codes of the login endpoints (LoginRepository's)
    const val CODE_ACCOUNT_NOT_EXIST = 10101
    const val CODE_INCORRECT_ACCOUNT = 10102
    const val CODE_ACCOUNT_UNAVAILABLE = 10104
    const val CODE_STORE_NO_POS = 10105
    const val CODE_OPERATION_TOO_FREQUENT = 10106
    const val CODE_PIN_CODE_INVALID = 10107
    const val CODE_PIN_LOGIN_NOT_SUPPORT = 10108

    /** Failed logins of one account after which further tries are refused until one succeeds. */
    const val MAX_FAILURES = 5

    fun state(server: BackendServer) = server.state.part(LoginState::class.java) { LoginState() }

    fun addShop(server: BackendServer, shop: ShopRecord): ShopRecord {
        state(server).shops[shop.shopId] = shop
        return shop
    }

    fun addUser(server: BackendServer, user: UserRecord): UserRecord {
        state(server).users[user.userId] = user
        return user
    }

    fun setRemoteConfig(server: BackendServer, key: String, value: Any) {
        state(server).remoteConfig[key] = value
    }

    /** The user JSON of the backend (User in the app). */
    fun userJson(state: LoginState, user: UserRecord): Map<String, Any?> {
        val shop = state.shops[user.shopId]
        return mapOf(
            "user_id" to user.userId,
            "username" to user.username,
            "supplier_id" to (shop?.supplierId ?: ""),
            "shop_name" to (shop?.name ?: ""),
            "shop_id" to user.shopId,
            "role" to user.role,
            "nickname" to user.nickname,
            "permissions" to user.permissions.toList(),
            "shop_source" to "",
            "country" to (shop?.country ?: ""),
            "country_name" to (shop?.countryName ?: ""),
            "pin_code" to user.pinCode,
        )
    }

    /** Issues a token for [user], ending the user's other sessions (one device at a time). */
    private fun login(server: BackendServer, user: UserRecord): Map<String, Any?> {
        val state = state(server)
        server.state.sessions.values.filter { it.userId == user.userId }
            .forEach { server.state.revokeToken(it.token) }
        val session = server.state.issueToken(user.userId, user.shopId)
        return mapOf(
            "token" to session.token,
            "user" to userJson(state, user),
            "shop_support_pin_code_login" to (state.shops[user.shopId]?.pinLoginSupport ?: false),
        )
    }

    private fun checkShop(state: LoginState, user: UserRecord) {
        if (!user.enabled) throw ApiFailure(CODE_ACCOUNT_UNAVAILABLE, "account unavailable")
        if (state.shops[user.shopId]?.hasPos != true) throw ApiFailure(CODE_STORE_NO_POS, "store has no pos")
    }

    override fun register(server: BackendServer) {
        server.post("o2oms/user/v2/login/account") { request ->
            val state = state(server)
            val account = request.string("account").orEmpty()
            val user = state.users.values.firstOrNull { it.account == account }
                ?: throw ApiFailure(CODE_ACCOUNT_NOT_EXIST, "account not exist")
            if ((state.failures[account] ?: 0) >= MAX_FAILURES) {
                throw ApiFailure(CODE_OPERATION_TOO_FREQUENT, "operation too frequent")
            }
            if (user.password != request.string("password")) {
                state.failures.merge(account, 1, Int::plus)
                throw ApiFailure(CODE_INCORRECT_ACCOUNT, "incorrect account or password")
            }
            checkShop(state, user)
            state.failures.remove(account)
            login(server, user)
        }

        server.post("o2oms/user/v2/login/pin_code") { request ->
            val state = state(server)
            val shopId = request.string("shop_id").orEmpty()
            val shop = state.shops[shopId]
            if (shop == null || !shop.pinLoginSupport) {
                throw ApiFailure(CODE_PIN_LOGIN_NOT_SUPPORT, "pin login not supported")
            }
            val pin = request.string("pin_code").orEmpty()
            val user = state.users.values.firstOrNull { it.shopId == shopId && it.pinCode == pin }
                ?: throw ApiFailure(CODE_PIN_CODE_INVALID, "pin code invalid")
            checkShop(state, user)
            login(server, user)
        }

        // A device token for the signed-in user (the caller's session stays its own).
        server.post("o2oms/user/v2/login/device") { request ->
            val session = request.requireSession()
            val shopId = request.string("shop_id")?.takeIf { it.isNotEmpty() } ?: session.shopId
            val device = server.state.issueToken(session.userId, shopId)
            mapOf("token" to device.token, "user_id" to session.userId)
        }

        server.post("o2oms/user/v2/logout") { request ->
            val session = request.requireSession()
            server.state.revokeToken(session.token)
            null
        }

        server.post("o2oms/user/v2/account/delete") { request ->
            val session = request.requireSession()
            state(server).users.remove(session.userId)
            server.state.sessions.values.filter { it.userId == session.userId }
                .forEach { server.state.revokeToken(it.token) }
            null
        }

        server.post("o2oms/user/v2/account/password/modify") { request ->
            val session = request.requireSession()
            val user = state(server).users[session.userId] ?: throw Unauthorized()
            if (user.password != request.string("old_password")) {
                throw ApiFailure(CODE_INCORRECT_ACCOUNT, "incorrect password")
            }
            user.password = request.string("new_password").orEmpty()
            null
        }

        // The permissions of the signed-in user in the shop asked for.
        server.get("o2oms/user/v2/permission/query") { request ->
            val session = request.requireSession()
            val user = state(server).users[session.userId] ?: throw Unauthorized()
            mapOf("permissions" to user.permissions.toList())
        }

        // The app's remote configuration; asked for at start, before any login.
        server.get("o2oms/app/v1/remote_config") { _ ->
            JsonObject().also { json ->
                state(server).remoteConfig.forEach { (key, value) -> json.add(key, server.gson.toJsonTree(value)) }
            }
        }
    }
}

/**
 * Stand-in for the file server the app's update packages are downloaded from (the download_url of the remote
 * configuration's "app_upgrade" entry): serves the files a test publishes, on 127.0.0.1.
 */
object AppDownloads {
    private val files = ConcurrentHashMap<String, ByteArray>()

    private val server: okhttp3.mockwebserver.MockWebServer by lazy {
        okhttp3.mockwebserver.MockWebServer().apply {
            dispatcher = object : okhttp3.mockwebserver.Dispatcher() {
                override fun dispatch(request: okhttp3.mockwebserver.RecordedRequest): okhttp3.mockwebserver.MockResponse {
                    val bytes = files[request.requestUrl?.pathSegments?.lastOrNull().orEmpty()]
                        ?: return okhttp3.mockwebserver.MockResponse().setResponseCode(404)
                    return okhttp3.mockwebserver.MockResponse()
                        .setHeader("Content-Type", "application/vnd.android.package-archive")
                        .setBody(okio.Buffer().write(bytes))
                }
            }
            start(java.net.InetAddress.getByName("127.0.0.1"), 0)
        }
    }

    /** Publishes (or replaces) [name] with [bytes]; returns its download URL. */
    fun publish(name: String, bytes: ByteArray): String {
        files[name] = bytes
        return server.url("/downloads/$name").toString()
    }
}
