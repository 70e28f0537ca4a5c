// Stand-in endpoints of the backend's store settings, part of the backend stand-in
// (BackendServer.kt): the shop's third-party payment terminals (pair, list, remove), the card
// readers a payment platform knows, the pay channels of its payment setting, the shop's setting
// documents the app syncs on start and on websocket updates (payment, company, online order status,
// SMS, attendance, e-invoice, shift, call waiter, report, online order entry), the user's shops with their time zones, the shop's
// staff accounts and the version-upgrade reminder. A setting document is whatever a test stored
// with setDocument (an empty document until then); terminals and readers are in-memory state.
package backend

import com.google.gson.JsonObject
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/** A terminal paired with a shop (ThirdPartyTerminalItemModel in the app). */
data class ThirdPartyTerminalRecord(
    val terminalId: String,
    val shopId: String,
    val platform: String,
    val document: JsonObject,
)

/** A card reader a payment platform knows for a shop (PayDeviceListItemModel in the app). */
data class PayDeviceRecord(
    val shopId: String,
    val platform: String,
    val channel: String,
    val deviceId: String,
    val name: String,
    val model: String = "",
    val method: String = "pos",
    val description: String = "",
    var connected: Boolean = true,
    var enabled: Boolean = true,
)

/**
 * A pay channel of a shop's payment setting (PayChannelItemModel in the app): [payChannel] e.g.
 * "cash", "credit_card", "payments_hub"; [online] puts it in the online list; [open] switched on.
 */
data class PayChannelRecord(
    val payChannel: String,
    val name: String,
    val online: Boolean = false,
    var open: Boolean = true,
    val subChannel: String? = null,
    val edcType: String? = null,
)

/** A version-upgrade reminder rule for a shop. */
data class UpgradePopupRecord(
    val ruleId: String,
    val title: String,
    val content: String,
    val canClose: Boolean,
    val maxCount: Int,
    val timeWindowSeconds: Long,
)

class StoreSettingsState {
    /** kind -> id (shop id; company id for COMPANY_SETTING) -> document */
    val documents = ConcurrentHashMap<String, ConcurrentHashMap<String, JsonObject>>()
    val terminals = CopyOnWriteArrayList<ThirdPartyTerminalRecord>()
    val payDevices = CopyOnWriteArrayList<PayDeviceRecord>()
    val upgradePopups = ConcurrentHashMap<String, UpgradePopupRecord>()
    /** shop id -> the pay channels of its payment setting */
    val payChannels = ConcurrentHashMap<String, CopyOnWriteArrayList<PayChannelRecord>>()
}

object StoreSettingsEndpoints : Endpoints {

    /** The setting documents served below, by kind. */
    const val PAYMENT_SETTING = "payment_setting"
    const val COMPANY_SETTING = "company_setting"
    const val ONLINE_ORDER_STATUS_SETTING = "online_order_status_setting"
    const val SMS_SETTING = "sms_setting"
    const val ATTENDANCE_SETTING = "attendance_setting"
    const val E_INVOICE_SETTING = "e_invoice_setting"
    const val SHIFT_SETTING = "shift_setting"
    const val CALL_WAITER_SETTING = "call_waiter_setting"
    const val REPORT_SETTING = "report_setting"
    const val ONLINE_ORDER_ENTRY = "online_order_entry"

    fun state(server: BackendServer) = server.state.part(StoreSettingsState::class.java) { StoreSettingsState() }

    /** Stores [document] as the [kind] document of [id] (a shop id; a company id for COMPANY_SETTING). */
    fun setDocument(server: BackendServer, kind: String, id: String, document: JsonObject) {
        state(server).documents.getOrPut(kind) { ConcurrentHashMap() }[id] = document
    }

    fun addPayDevice(server: BackendServer, device: PayDeviceRecord) {
        state(server).payDevices += device
    }

    /** The terminals paired with [shopId] (to check what the app saved or removed). */
    fun terminals(server: BackendServer, shopId: String): List<ThirdPartyTerminalRecord> =
        state(server).terminals.filter { it.shopId == shopId }

    fun addPayChannel(server: BackendServer, shopId: String, channel: PayChannelRecord) {
        state(server).payChannels.getOrPut(shopId) { CopyOnWriteArrayList() } += channel
    }

    fun setUpgradePopup(server: BackendServer, shopId: String, popup: UpgradePopupRecord?) {
        if (popup == null) state(server).upgradePopups.remove(shopId) else state(server).upgradePopups[shopId] = popup
    }

    private fun document(server: BackendServer, kind: String, id: String): JsonObject =
        state(server).documents[kind]?.get(id)?.deepCopy() ?: JsonObject()

    /** The shop asked for ([shopId], else the caller's own), which must be of the caller's company. */
    private fun shop(server: BackendServer, request: BackendRequest, shopId: String?): ShopRecord =
        ShopEndpoints.shop(server, request, shopId)

    private fun terminalJson(record: ThirdPartyTerminalRecord): JsonObject = record.document.deepCopy().apply {
        addProperty("terminal_id", record.terminalId)
        addProperty("shop_id", record.shopId)
        addProperty("platform", record.platform)
    }

    private fun JsonObject.text(name: String): String? =
        get(name)?.takeIf { !it.isJsonNull }?.asString?.takeIf { it.isNotEmpty() }

    override fun register(server: BackendServer) {
        val terminalPath = "orderpin/merchant_operation/device_manage/v1/third_party_terminal"

        // Pairs a terminal with the shop, or updates the pairing of the same terminal (same
        // platform and serial, or the terminal_id sent).
        server.post("$terminalPath/upsert") { request ->
            val body = request.body
            val shop = shop(server, request, body.text("shop_id"))
            val platform = body.text("platform") ?: throw ApiFailure(400, "platform is required")
            val terminals = state(server).terminals
            val existing = terminals.firstOrNull {
                it.shopId == shop.shopId && it.platform == platform &&
                    (it.terminalId == body.text("terminal_id") ||
                        (body.text("sn") != null && it.document.text("sn") == body.text("sn")))
            }
            val record = ThirdPartyTerminalRecord(
                terminalId = existing?.terminalId ?: body.text("terminal_id") ?: UUID.randomUUID().toString().take(12),
                shopId = shop.shopId,
                platform = platform,
                document = body.deepCopy(),
            )
            if (existing != null) terminals.remove(existing)
            terminals += record
            null
        }

        // The shop's terminals of a platform, narrowed to one terminal (id or serial) and to the
        // ones paired by one device (pos_id = the device's id) when given.
        server.post("$terminalPath/list") { request ->
            val shop = shop(server, request, request.string("shop_id"))
            val platform = request.string("platform")
            val terminalId = request.string("terminal_id")
            val posId = request.string("pos_id")
            val items = state(server).terminals.filter {
                it.shopId == shop.shopId &&
                    (platform.isNullOrEmpty() || it.platform == platform) &&
                    (terminalId.isNullOrEmpty() || it.terminalId == terminalId || it.document.text("sn") == terminalId) &&
                    (posId.isNullOrEmpty() || it.document.text("unique_device_sn") == posId)
            }.map(::terminalJson)
            mapOf("items" to items, "total" to items.size)
        }

        // Removes a terminal (terminal_id: its id or serial) as paired by a device (pos_id).
        server.post("$terminalPath/delete") { request ->
            val shop = shop(server, request, request.string("shop_id"))
            val platform = request.string("platform")
            val terminalId = request.string("terminal_id") ?: throw ApiFailure(400, "terminal_id is required")
            val posId = request.string("pos_id")
            val removed = state(server).terminals.filter {
                it.shopId == shop.shopId && (platform.isNullOrEmpty() || it.platform == platform) &&
                    (it.terminalId == terminalId || it.document.text("sn") == terminalId) &&
                    (posId.isNullOrEmpty() || it.document.text("unique_device_sn") == null ||
                        it.document.text("unique_device_sn") == posId)
            }
            if (removed.isEmpty()) throw ApiFailure(404, "terminal not found")
            state(server).terminals.removeAll(removed.toSet())
            null
        }

        // The card readers of a payment platform and channel for the shop.
        server.get("payment/v1/device/list") { request ->
            val shop = shop(server, request, request.string("shop_id"))
            val platform = request.string("payment_platform")
            val channel = request.string("payment_channel")
            val devices = state(server).payDevices.filter {
                it.shopId == shop.shopId && (platform.isNullOrEmpty() || it.platform == platform) &&
                    (channel.isNullOrEmpty() || it.channel == channel)
            }.map {
                mapOf(
                    "device_id" to it.deviceId,
                    "name" to it.name,
                    "isConnect" to it.connected,
                    "isEnable" to it.enabled,
                    "description" to it.description,
                    "model" to it.model,
                    "platform" to it.platform,
                    "method" to it.method,
                )
            }
            mapOf("device_list" to devices, "is_need_cancel" to false)
        }

        // The pay channels of the shop's payment setting, in-store and online apart.
        server.get("orderpin/merchant_operation/v1/payment_setting/pay_channel/list/{shop_id}") { request ->
            val shop = shop(server, request, request.pathParams["shop_id"])
            val channels = state(server).payChannels[shop.shopId].orEmpty().map {
                it.online to mapOf(
                    "id" to it.payChannel, "name" to it.name, "enum" to it.payChannel, "pay_channel" to it.payChannel,
                    "sub_channel" to it.subChannel, "edcType" to it.edcType, "is_open" to it.open,
                )
            }
            mapOf(
                "items" to channels.map { it.second },
                "payChannelList" to channels.filter { !it.first }.map { it.second },
                "onlinePayChannelList" to channels.filter { it.first }.map { it.second },
            )
        }

        fun shopDocument(path: String, kind: String) {
            server.get(path) { request ->
                document(server, kind, shop(server, request, request.pathParams["shop_id"]).shopId)
            }
        }
        shopDocument("orderpin/merchant_operation/v1/payment_setting/{shop_id}", PAYMENT_SETTING)
        shopDocument("orderpin/merchant_operation/b/v1/online_order_setting/status_setting/{shop_id}", ONLINE_ORDER_STATUS_SETTING)
        shopDocument("orderpin/merchant_operation/v1/sms_setting/{shop_id}", SMS_SETTING)
        shopDocument("orderpin/merchant_operation/v1/attendance_setting/get_by_shop/{shop_id}", ATTENDANCE_SETTING)
        shopDocument("orderpin/merchant_operation/v1/operate_setting/e_invoice_setting/{shop_id}", E_INVOICE_SETTING)
        shopDocument("orderpin/merchant_operation/v1/operate_setting/shift_setting/{shop_id}", SHIFT_SETTING)
        shopDocument("o2oms/merchant/v2/call_waiter_setting/{shop_id}", CALL_WAITER_SETTING)
        shopDocument("orderpin/merchant_operation/v1/report_setting/{shop_id}", REPORT_SETTING)

        // The company setting, by the company (supplier) of the caller's shop.
        server.get("orderpin/merchant_operation/v1/company_setting/{company_id}") { request ->
            val session = request.requireSession()
            val companyId = request.pathParams["company_id"].orEmpty()
            val own = LoginEndpoints.state(server).shops[session.shopId]
            // The app may ask with its shop id in place of the company id.
            val id = if (own != null && companyId == own.shopId) own.supplierId else companyId
            if (own?.supplierId != id) throw ApiFailure(403, "no access to company")
            document(server, COMPANY_SETTING, id)
        }

        server.post("orderpin/delivery/v1/shop/shop_setting_query") { request ->
            document(server, ONLINE_ORDER_ENTRY, shop(server, request, request.string("shop_id")).shopId)
        }

        // The shops of the user's company, with their time zones (the shop chooser).
        server.get("o2oms/user/v1/shop_list/timezone_info/{user_id}") { request ->
            val session = request.requireSession()
            val login = LoginEndpoints.state(server)
            val userId = request.pathParams["user_id"].orEmpty().ifEmpty { session.userId }
            val user = login.users[userId] ?: throw ApiFailure(404, "user not found")
            val supplierId = login.shops[user.shopId]?.supplierId ?: throw ApiFailure(404, "shop not found")
            val items = login.shops.values.filter { it.supplierId == supplierId }.sortedBy { it.shopId }.map {
                mapOf("shop_id" to it.shopId, "shop_name" to it.name, "supplier_id" to it.supplierId, "timezone" to it.timezone)
            }
            mapOf("items" to items)
        }

        // The staff accounts of the shop.
        server.get("o2oms/user/v2/account/shop_accounts/{shop_id}") { request ->
            val shop = shop(server, request, request.pathParams["shop_id"])
            val items = LoginEndpoints.state(server).users.values.filter { it.shopId == shop.shopId && it.enabled }
                .sortedBy { it.userId }
                .map { mapOf("user_id" to it.userId, "name" to it.nickname, "role" to it.role) }
            mapOf("items" to items)
        }

        // Whether a version-upgrade reminder is due for the shop: only when a test set a rule.
        server.get("sms/mpms/v1/upgrade_popup/check") { request ->
            val shop = shop(server, request, request.string("shop_id"))
            val popup = state(server).upgradePopups[shop.shopId]
            if (popup == null) {
                mapOf("isHit" to false)
            } else {
                mapOf(
                    "isHit" to true,
                    "rule" to mapOf(
                        "id" to popup.ruleId,
                        "title" to popup.title,
                        "content" to popup.content,
                        "canClose" to popup.canClose,
                        "frequencyLimit" to mapOf("maxCount" to popup.maxCount, "timeWindow" to popup.timeWindowSeconds),
                    ),
                )
            }
        }
    }
}
