// Stand-in endpoints of the backend's shop and shop-settings services ("secret:merchant",
// "secret:delivery", "secret:distribution") that a login loads: the shop's details, PIN-login
// support, time zone, org setting, and the shop's setting documents (shop, delivery, operate,
// full setting, supplier management); part of the backend stand-in (BackendServer.kt). Shops are
// LoginEndpoints' ShopRecords; a setting document is whatever a test stored with setSetting (an
// empty document until then).
package backend

import com.google.gson.JsonObject
import java.util.concurrent.ConcurrentHashMap

class ShopSettingsState {
    /** kind -> shop id (supplier id for "supplier_manage") -> document */
    val documents = ConcurrentHashMap<String, ConcurrentHashMap<String, JsonObject>>()
}

object ShopEndpoints : Endpoints {

    /** The setting documents the endpoints below serve, by kind. */
    const val SHOP_SETTING = "shop_setting"
    const val DELIVERY_SETTING = "delivery_setting"
    const val OPERATE_SETTING = "operate_setting"
    const val FULL_SETTING = "full_setting"
    const val SUPPLIER_MANAGE = "supplier_manage"

    private fun state(server: BackendServer) =
        server.state.part(ShopSettingsState::class.java) { ShopSettingsState() }

    /** Stores [document] as the [kind] setting of [id] (a shop id, or a supplier id for SUPPLIER_MANAGE). */
    fun setSetting(server: BackendServer, kind: String, id: String, document: JsonObject) {
        state(server).documents.getOrPut(kind) { ConcurrentHashMap() }[id] = document
    }

    private fun document(server: BackendServer, kind: String, id: String): JsonObject =
        state(server).documents[kind]?.get(id)?.deepCopy() ?: JsonObject()

    /** The shop asked for, which must be the caller's own or one of its company's. */
    internal fun shop(server: BackendServer, request: BackendRequest, shopId: String?): ShopRecord {
        val session = request.requireSession()
        val shops = LoginEndpoints.state(server).shops
        val own = shops[session.shopId]
        val shop = shops[shopId?.takeIf { it.isNotEmpty() } ?: session.shopId]
            ?: throw ApiFailure(404, "shop not found")
        if (own == null || own.supplierId != shop.supplierId) throw ApiFailure(403, "no access to shop")
        return shop
    }

    override fun register(server: BackendServer) {
        server.post("o2oms/merchant/v3/shop/detail/query") { request ->
            val shop = shop(server, request, request.string("shop_id"))
            mapOf(
                "shop_id" to shop.shopId,
                "name" to shop.name,
                "supplier_id" to shop.supplierId,
                "logo" to shop.logo,
                "country" to shop.country,
                "timezone" to shop.timezone,
            )
        }

        server.get("o2oms/merchant/v1/login/pin_login_support/{shop_id}") { request ->
            val shop = shop(server, request, request.pathParams["shop_id"])
            mapOf("is_support" to shop.pinLoginSupport)
        }

        server.get("orderpin/merchant_operation/v1/operate_setting/store_info/{shop_id}") { request ->
            val shop = shop(server, request, request.pathParams["shop_id"])
            mapOf("shop_id" to shop.shopId, "timezone" to shop.timezone)
        }

        server.get("distribution/b/v1/org/org_setting/by_shop/{shop_id}") { request ->
            val shop = shop(server, request, request.pathParams["shop_id"])
            mapOf("custom_text" to shop.customText)
        }

        server.get("o2oms/merchant/v2/shop_setting/{shop_id}") { request ->
            document(server, SHOP_SETTING, shop(server, request, request.pathParams["shop_id"]).shopId)
        }

        server.get("o2oms/merchant/v2/delivery_setting/{shop_id}") { request ->
            document(server, DELIVERY_SETTING, shop(server, request, request.pathParams["shop_id"]).shopId)
        }

        server.get("orderpin/merchant_operation/v1/operate_setting/{shop_id}") { request ->
            document(server, OPERATE_SETTING, shop(server, request, request.pathParams["shop_id"]).shopId)
        }

        server.get("orderpin/merchant_operation/v1/merchant/shop/query/{shop_id}") { request ->
            document(server, FULL_SETTING, shop(server, request, request.pathParams["shop_id"]).shopId)
        }

        server.get("o2oms/merchant/v1/supplier_manage/{supplier_id}") { request ->
            val session = request.requireSession()
            val supplierId = request.pathParams["supplier_id"].orEmpty()
            if (LoginEndpoints.state(server).shops[session.shopId]?.supplierId != supplierId) {
                throw ApiFailure(403, "no access to supplier")
            }
            document(server, SUPPLIER_MANAGE, supplierId)
        }
    }
}
