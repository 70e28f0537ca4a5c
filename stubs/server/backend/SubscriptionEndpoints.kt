// Stand-in endpoints of the backend's shop version (subscription) service ("secret:sms"), part of
// the backend stand-in (BackendServer.kt). A shop's version is unpaid and expired unless the test
// itself sets one with setShopVersion; the app's expiry checks stay in force against it.
package backend

/** One shop's subscription as the backend lists it; times are epoch milliseconds. */
data class ShopVersionItem(
    val shop_id: String,
    val version_name: String,
    val status: String,
    val effective_at: Long,
    val expire_at: Long,
)

class SubscriptionState {
    val versions = java.util.concurrent.ConcurrentHashMap<String, ShopVersionItem>()
}

object SubscriptionEndpoints : Endpoints {

    private const val DAY = 86_400_000L

    private fun state(server: BackendServer) =
        server.state.part(SubscriptionState::class.java) { SubscriptionState() }

    /** Sets [shopId]'s version, e.g. a paid one: status "active", expireAt in the future. */
    fun setShopVersion(
        server: BackendServer,
        shopId: String,
        versionName: String,
        status: String,
        effectiveAt: Long,
        expireAt: Long,
    ) {
        state(server).versions[shopId] = ShopVersionItem(shopId, versionName, status, effectiveAt, expireAt)
    }

    /** What a shop nobody paid for has: a version that expired a day ago. */
    private fun unpaid(shopId: String): ShopVersionItem {
        val now = System.currentTimeMillis()
        return ShopVersionItem(shopId, "unpaid", "expired", now - 31 * DAY, now - DAY)
    }

    override fun register(server: BackendServer) {
        // Lists the version of the shop asked for (shop_id), else of the caller's own shop.
        server.post("sms/mpms/v1/shop_version/list") { request ->
            val session = request.requireSession()
            val shopId = request.string("shop_id")?.takeIf { it.isNotEmpty() } ?: session.shopId
            mapOf("items" to listOf(state(server).versions[shopId] ?: unpaid(shopId)))
        }
    }
}
