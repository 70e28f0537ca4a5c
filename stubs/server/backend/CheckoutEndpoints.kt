// Stand-in endpoints of the backend's checkout, offline (terminal) pay, online pay, payment device
// and payment configuration services (api.CheckoutApi, api.GhlPayApi, api.OnlinePayApi and
// api.PaymentApi of the app) and the order's checkout detail, part of the backend stand-in
// (BackendServer.kt). The payment configuration is the shop's payment setting document
// (StoreSettingsEndpoints); orders are OrderEndpoints', and a paid order goes into the history.
// Everything is kept in CheckoutState: the payments taken on each bill (checkout records), bill
// locks, terminal payments (pending until the terminal reports; a test reports with
// completeOfflinePay), online payments (pending until paid; completeOnlinePay), gift card numbers sent (e-mail/SMS receipts are OrderHistoryEndpoints'),
// tips, payment terminals and recommended amounts. A bill's
// payable comes from the checkout request ("payable_amount") unless a test set it (setPayable).
// Manager PINs are LoginEndpoints' staff.
package backend

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/** One payment taken on a bill. */
class CheckoutRecord(
    val id: String,
    val shopId: String,
    val orderId: String,
    val billId: String,
    val payChannel: String,
    val paySubChannel: String,
    val amount: Long,
    val receivedAmount: Long,
    val changeAmount: Long,
    var tipsAmount: Long,
    val staffId: String?,
    val crmUserId: String?,
    val time: Long = System.currentTimeMillis(),
)

/** A payment a terminal takes (GHL, Stripe, Adyen, ...): status wait_pay until the terminal reports (paid_finish / pay_failed), as the app reads it. */
class OfflinePayRec(
    val id: String,
    val shopId: String,
    val orderId: String,
    val billId: String,
    val amount: Long,
    val tipsAmount: Long,
    val channel: String,
    val method: String,
    var deviceId: String,
    val preCheckoutRecordId: String?,
    var status: String = "wait_pay",
    var reason: String? = null,
    var checkoutRecordId: String? = null,
)

/** An online (QR) payment of an order. */
class OnlinePayRec(
    val id: String,
    val shopId: String,
    val orderId: String,
    val methodId: String,
    val preCheckoutId: String,
    val authorizationCode: String,
    var status: String = "wait_pay", // the app's values: wait_pay, paid_finish, paid_fail
    var failReason: String? = null,
    var amount: Long = 0,
    val time: Long = System.currentTimeMillis(),
    var checks: Int = 0, // how often the app asked for its result (pay/result)
)

class PreCheckoutRec(val id: String, val shopId: String, val orderId: String, val amount: Long, val fields: JsonObject)

/** A bill of a split order: the dish lines it pays, each line id with its share (numerator to denominator units). */
class SplitBill(val billId: String, val index: Int, val shares: Map<String, Pair<Int, Int>>)

class ReceiptRec(val kind: String, val shopId: String, val to: String, val orderId: String?, val fields: JsonObject)

class CheckoutState {
    val records = CopyOnWriteArrayList<CheckoutRecord>()
    /** Payable of a bill set by a test (else the request's payable_amount counts). */
    val payable = ConcurrentHashMap<String, Long>()
    /** Bill → the payable the checkouts were made against (first one seen). */
    val billPayable = ConcurrentHashMap<String, Long>()
    /** Order → its bills seen at checkout, and the closed ones. */
    val orderBills = ConcurrentHashMap<String, MutableSet<String>>()
    val closedBills: MutableSet<String> = ConcurrentHashMap.newKeySet()
    /** Order → its saved split: bills in order, each with its dish lines (line id → share numerator/denominator). */
    val splits = ConcurrentHashMap<String, List<SplitBill>>()
    /** Bill → the device (ecr id) holding its lock. */
    val locks = ConcurrentHashMap<String, String>()
    val offlinePays = ConcurrentHashMap<String, OfflinePayRec>()
    val onlinePays = CopyOnWriteArrayList<OnlinePayRec>()
    val preCheckouts = ConcurrentHashMap<String, PreCheckoutRec>()
    val receipts = CopyOnWriteArrayList<ReceiptRec>()
    val captureFailures = CopyOnWriteArrayList<JsonObject>()
    /** Shop → its payment terminals (each a PayDeviceListItemModel object). */
    val devices = ConcurrentHashMap<String, CopyOnWriteArrayList<JsonObject>>()
    /** Online pay channels per business channel type ("merchantQRCode" / "customerQRCode"). */
    val onlineChannels = ConcurrentHashMap<String, CopyOnWriteArrayList<JsonObject>>()
    /** Recommended keypad amounts per operation value (major units, e.g. "20"). */
    val recommended = ConcurrentHashMap<String, List<String>>()
    /** Order → the taxes of its fare (name and rate in percent), as the checkout detail gives them. */
    val orderTaxes = ConcurrentHashMap<String, List<Pair<String, String>>>()
}

object CheckoutEndpoints : Endpoints {

    // The backend's failure codes the app maps (CheckoutRepository)
    const val CODE_ORDER_STATUS_ABNORMAL = 12009
    const val CODE_BILL_LOCKED = 21013
    const val CODE_PAY_FAILED = 21011
    const val CODE_NOT_FOUND = 12404
    const val CODE_PIN_INVALID = 10107
    const val CODE_PERMISSION = 10403

    fun state(server: BackendServer) = server.state.part(CheckoutState::class.java) { CheckoutState() }

    // ---- for tests ----

    /** Sets what [billId] costs (minor units); checkouts then close the bill when this is paid. */
    fun setPayable(server: BackendServer, billId: String, amount: Long) {
        state(server).payable[billId] = amount
    }

    /** Sets the taxes of [orderId]'s fare (name to rate in percent, e.g. "VAT" to "10"). */
    fun setTaxes(server: BackendServer, orderId: String, vararg taxes: Pair<String, String>) {
        state(server).orderTaxes[orderId] = taxes.toList()
    }

    /** Sets the shop's payment configuration (a PaymentConfigurationModel object): its payment setting document. */
    fun setPaymentConfiguration(server: BackendServer, shopId: String, configuration: JsonObject) {
        StoreSettingsEndpoints.setDocument(server, StoreSettingsEndpoints.PAYMENT_SETTING, shopId, configuration)
    }

    /** Adds a payment terminal of the shop (device_id, name, platform, method, ...). */
    fun addDevice(server: BackendServer, shopId: String, device: JsonObject) {
        state(server).devices.getOrPut(shopId) { CopyOnWriteArrayList() }.add(device)
    }

    /** Adds an online pay channel (method_id, name, icon) offered for [businessChannelType]. */
    fun addOnlineChannel(server: BackendServer, businessChannelType: String, channel: JsonObject) {
        state(server).onlineChannels.getOrPut(businessChannelType) { CopyOnWriteArrayList() }.add(channel)
    }

    /**
     * The terminal reports the payment [paymentRecordId]: on [success] the bill is checked out
     * with it (a checkout record), otherwise it fails with [reason].
     */
    fun completeOfflinePay(server: BackendServer, paymentRecordId: String, success: Boolean, reason: String? = null) {
        val state = state(server)
        val pay = state.offlinePays[paymentRecordId] ?: return
        if (!success) {
            pay.status = "pay_failed"
            pay.reason = reason ?: "declined"
            return
        }
        val record = addRecord(server, state, pay.shopId, pay.orderId, pay.billId, pay.channel, pay.method, pay.amount, pay.amount, 0, pay.tipsAmount, null, null, null)
        pay.checkoutRecordId = record.id
        pay.status = "paid_finish"
    }

    /** The customer paid (or failed to pay) the online payment of [orderId]. */
    fun completeOnlinePay(server: BackendServer, orderId: String, success: Boolean, amount: Long = 0, reason: String? = null) {
        state(server).onlinePays.filter { it.orderId == orderId && it.status == "wait_pay" }.forEach {
            it.status = if (success) "paid_finish" else "paid_fail"
            it.failReason = reason
            it.amount = amount
        }
    }

    // ---- routes ----

    override fun register(server: BackendServer) {
        val state = state(server)

        server.post("checkout/v1/bill/checkout") { request ->
            val shopId = request.shopId()
            val orderId = request.string("order_id").orEmpty()
            val billId = request.string("bill_id").orEmpty()
            if (orderId.isEmpty() || billId.isEmpty()) throw ApiFailure(CODE_ORDER_STATUS_ABNORMAL, "order status abnormal")
            if (billId in state.closedBills) throw ApiFailure(CODE_ORDER_STATUS_ABNORMAL, "bill already paid")
            val lockedBy = state.locks[billId]
            val device = request.string("ecr_id")
            if (lockedBy != null && device != null && lockedBy != device) throw ApiFailure(CODE_BILL_LOCKED, "bill is being paid on another device")
            state.payable[billId]?.let { state.billPayable[billId] = it }
                ?: request.long("payable_amount")?.let { state.billPayable.putIfAbsent(billId, it) }
            if (request.string("pay_channel") == "balance") {
                // stored value: the member's wallet (CrmEndpoints) pays, and must cover the amount
                val member = CrmEndpoints.state(server).customers[request.string("crm_user_id").orEmpty()]
                    ?: throw ApiFailure(CODE_NOT_FOUND, "member not found")
                val amount = request.long("amount") ?: 0
                synchronized(member) {
                    if (member.wallet < amount) throw ApiFailure(CODE_ORDER_STATUS_ABNORMAL, "balance insufficient")
                    member.wallet -= amount
                }
            }
            // the member's coupons applied to the bill (fee_save_info) are used
            request.body.get("fee_save_info")?.takeIf { it.isJsonObject }?.asJsonObject?.get("saveSelectedCoupons")?.takeIf { it.isJsonArray }?.asJsonArray
                ?.mapNotNull { it.takeIf { c -> c.isJsonObject }?.asJsonObject?.str("id") }
                ?.forEach { id -> CrmEndpoints.state(server).coupons.filter { it.id == id }.forEach { it.status = "used" } }
            // gift card: the card (CrmEndpoints) pays, and must cover the amount
            if (request.string("pay_channel") == "gift_card") CrmEndpoints.debitGiftCard(server, request.string("gift_card_number").orEmpty(), request.long("amount") ?: 0)
            // points switched on: the member's redeemed points pay their part of the bill (a "points" record)
            request.body.get("points_payment")?.takeIf { it.isJsonObject }?.asJsonObject?.let { points ->
                val member = CrmEndpoints.state(server).customers[request.string("crm_user_id").orEmpty()]
                    ?: throw ApiFailure(CODE_NOT_FOUND, "member not found")
                val used = points.get("point_used_to_redeem")?.takeIf { !it.isJsonNull }?.asLong ?: 0
                synchronized(member) {
                    if (member.points < used) throw ApiFailure(CODE_ORDER_STATUS_ABNORMAL, "points insufficient")
                    member.points -= used
                }
                val worth = points.get("amount")?.takeIf { !it.isJsonNull }?.asLong ?: 0
                addRecord(server, state, shopId, orderId, billId, "points", "", worth, worth, 0, 0, request.string("staff_id"), member.user_id, null)
            }
            val record = addRecord(
                server, state, shopId, orderId, billId,
                request.string("pay_channel").orEmpty(), request.string("pay_sub_channel").orEmpty(),
                request.long("amount") ?: 0, request.long("received_amount") ?: 0, request.long("change_amount") ?: 0,
                request.long("tips_amount") ?: 0, request.string("staff_id"), request.string("crm_user_id"), null,
            )
            checkoutResult(state, record)
        }

        server.post("checkout/v1/bill/lock") { request ->
            val billId = request.string("bill_id").orEmpty()
            val device = request.string("ecr_id").orEmpty()
            val holder = state.locks.putIfAbsent(billId, device)
            if (holder != null && holder != device) throw ApiFailure(CODE_BILL_LOCKED, "bill is being paid on another device")
            null
        }

        server.post("checkout/v1/bill/unlock") { request ->
            state.locks.remove(request.string("bill_id").orEmpty())
            null
        }

        server.post("checkout/v1/bill/split/save") { request ->
            val orderId = request.string("order_id").orEmpty()
            val bills = request.body.get("bill_list")?.takeIf { it.isJsonArray }?.asJsonArray
            val split = bills?.mapIndexedNotNull { index, element ->
                val bill = element.takeIf { it.isJsonObject }?.asJsonObject ?: return@mapIndexedNotNull null
                val id = bill.str("bill_id")?.takeIf { it.isNotEmpty() } ?: "${orderId}_${newId()}"
                val shares = bill.get("dishes_list")?.takeIf { it.isJsonArray }?.asJsonArray?.toList().orEmpty().associate { d ->
                    val dish = d.asJsonObject
                    val share = dish.get("share_quantity")?.takeIf { it.isJsonObject }?.asJsonObject
                    dish.str("id").orEmpty() to ((share?.lngOrNull("numerator") ?: dish.lngOrNull("quantity") ?: 1L).toInt() to
                        (share?.lngOrNull("denominator") ?: 1L).toInt())
                }
                SplitBill(id, (bill.lngOrNull("bill_index") ?: (index + 1L)).toInt(), shares)
            }.orEmpty()
            if (split.any { it.billId in state.closedBills }) throw ApiFailure(12038, "bill changed")
            state.splits[orderId] = split
            state.orderBills[orderId] = ConcurrentHashMap.newKeySet<String>().apply { split.forEach { add(it.billId) } }
            mapOf("order_id" to orderId, "edit_at" to request.long("edit_at"),
                "bill_list" to split.map { mapOf("bill_id" to it.billId, "bill_index" to it.index) })
        }

        // ---- the order as the checkout page loads it: its bills with their dishes and payments ----
        val checkoutDetail: (BackendRequest) -> Any? = { request ->
            request.requireSession()
            val orderId = request.string("order_id").orEmpty()
            val order = OrderEndpoints.state(server).orders[orderId] ?: throw ApiFailure(CODE_NOT_FOUND, "order not found")
            val lines = order.rounds.filter { it.status == "confirmed" }.flatMap { r -> r.dishes.filter { it.status == "normal" }.map { r to it } }
            val bills = state.splits[orderId]?.takeIf { it.isNotEmpty() }
                ?: listOf(SplitBill("${orderId}_1", 1, lines.associate { (_, d) -> d.id to (d.quantity to 1) }))
            val billList = bills.map { bill ->
                val records = state.records.filter { it.billId == bill.billId }
                mapOf(
                    "billId" to bill.billId, "bill_index" to bill.index, "order_id" to orderId,
                    "status" to if (bill.billId in state.closedBills) "paid" else if (records.isEmpty()) "created" else "paying",
                    "checkout_record_id" to records.lastOrNull()?.id,
                    "fare" to mapOf("change_total" to records.sumOf { it.changeAmount }),
                    "dishes_item_list" to lines.filter { (_, d) -> d.id in bill.shares }.map { (round, d) ->
                        val (n, den) = bill.shares.getValue(d.id)
                        mapOf(
                            "id" to d.id, "spu_id" to d.dishId, "skuId" to d.skuId, "name" to d.name, "spuName" to d.name,
                            "quantity" to if (n % den == 0) n / den else d.quantity, "status" to d.status, "remark" to d.remark, "seat_number" to d.seatNumber,
                            "is_open_price" to d.isOpenPrice, "is_takeaway" to d.isTakeAway, "sub_order_id" to round.id,
                            "share_quantity" to mapOf("numerator" to n, "denominator" to den), "gift_card_info" to d.giftCard,
                            "fare" to mapOf("price" to d.unitPrice, "sale_price" to d.unitPrice, "item_sale_price" to d.unitPrice,
                                "origin_sale_price" to d.unitPrice, "sub_total" to d.subTotal, "origin_total" to d.subTotal),
                        )
                    },
                    "paymentInfoList" to records.map {
                        mapOf("payChannel" to it.payChannel, "paySubChannel" to it.paySubChannel, "amount" to it.amount, "tipsAmount" to it.tipsAmount)
                    },
                )
            }
            val taxes = state.orderTaxes[orderId].orEmpty().map { (name, rate) -> mapOf("name" to name, "rate" to rate) }
            mapOf("orderId" to orderId, "belongStaffId" to order.createdBy, "fare" to mapOf("dishes_total" to order.total, "taxes" to taxes), "billList" to billList)
        }
        server.post("orderpin/order/b/v1/checkout/order/detail", checkoutDetail)
        server.get("orderpin/order/b/v1/checkout/order/detail", checkoutDetail)

        server.post("checkout/v1/offline_pay/pre_checkout") { request ->
            val shopId = request.shopId()
            val id = newId()
            val paymentId = newId()
            state.preCheckouts[id] = PreCheckoutRec(id, shopId, request.string("order_id").orEmpty(), request.long("amount") ?: 0, request.body)
            mapOf("pre_checkout_record_id" to id, "payment_record_id" to paymentId, "amount" to (request.long("amount") ?: 0))
        }

        server.post("checkout/v1/offline_pay/checkout") { request ->
            val shopId = request.shopId()
            val inner = request.body.get("inner_checkout_data")?.takeIf { it.isJsonObject }?.asJsonObject ?: JsonObject()
            val orderId = inner.str("order_id") ?: request.string("order_id").orEmpty()
            val billId = inner.str("bill_id") ?: request.string("bill_id").orEmpty()
            if (billId in state.closedBills) throw ApiFailure(CODE_ORDER_STATUS_ABNORMAL, "bill already paid")
            inner.lngOrNull("payable_amount")?.let { state.billPayable.putIfAbsent(billId, it) }
            val id = request.string("payment_record_id")?.takeIf { it.isNotEmpty() } ?: newId()
            val pay = OfflinePayRec(
                id = id, shopId = shopId, orderId = orderId, billId = billId,
                amount = request.long("amount") ?: 0, tipsAmount = request.long("tips_amount") ?: 0,
                channel = request.string("payment_channel").orEmpty(), method = request.string("payment_method").orEmpty(),
                deviceId = request.string("edc").orEmpty(), preCheckoutRecordId = request.string("pre_checkout_record_id"),
            )
            state.offlinePays[id] = pay
            mapOf("payment_record_id" to id, "status" to pay.status, "is_bill_close" to false, "is_fully_paid" to false)
        }

        server.post("checkout/v1/offline_pay/query") { request ->
            val pay = state.offlinePays[request.string("payment_record_id").orEmpty()]
                ?: throw ApiFailure(CODE_NOT_FOUND, "payment not found")
            mapOf("status" to pay.status, "payment_record_id" to pay.id, "reason" to pay.reason, "amount" to pay.amount)
        }

        server.post("checkout/v1/offline_pay/cancel") { request ->
            val pay = state.offlinePays[request.string("payment_record_id").orEmpty()]
                ?: throw ApiFailure(CODE_NOT_FOUND, "payment not found")
            if (pay.status == "wait_pay") {
                pay.status = "canceled"
                pay.reason = request.string("reason")
            }
            null
        }

        server.post("checkout/v1/offline_pay/change_device") { request ->
            val preCheckoutId = request.string("pre_checkout_record_id")
            state.offlinePays.values.filter { it.preCheckoutRecordId == preCheckoutId && it.status == "wait_pay" }.forEach {
                it.deviceId = request.string("edc") ?: request.string("device_id") ?: it.deviceId
            }
            null
        }

        server.post("checkout/v1/tips/update") { request ->
            val record = state.records.firstOrNull { it.id == request.string("checkout_record_id") }
                ?: throw ApiFailure(CODE_NOT_FOUND, "checkout record not found")
            record.tipsAmount = request.long("amount") ?: record.tipsAmount
            null
        }

        server.post("checkout/v1/tips/enter") { request ->
            val record = state.records.firstOrNull { it.id == request.string("bill_transaction_id") }
                ?: throw ApiFailure(CODE_NOT_FOUND, "transaction not found")
            record.tipsAmount = request.long("amount") ?: record.tipsAmount
            null
        }

        server.post("checkout/v1/pin/check_permission") { request ->
            val shopId = request.shopId()
            val pin = request.string("pin_code").orEmpty()
            val granter = LoginEndpoints.state(server).users.values.firstOrNull { it.shopId == shopId && it.pinCode == pin && it.enabled }
                ?: throw ApiFailure(CODE_PIN_INVALID, "pin invalid")
            val wanted = request.strings("permission_codes")
            // the PIN check's code "discount" is the staff permission "order_discount" (the bill discount)
            if (granter.permissions.isNotEmpty() && wanted.any { (if (it == "discount") "order_discount" else it) !in granter.permissions }) {
                throw ApiFailure(CODE_PERMISSION, "permission insufficient")
            }
            mapOf("user_id" to granter.userId)
        }

        server.post("checkout/v1/gift_card/send_number") { request ->
            state.receipts += ReceiptRec("gift_card", request.shopId(), request.string("phone") ?: request.string("email").orEmpty(), request.string("order_id"), request.body)
            null
        }

        server.get("checkout/v1/dict/recommended") { request ->
            val key = request.string("operation_values").orEmpty()
            val values = state.recommended[key].orEmpty()
            mapOf("total" to 1, "items" to listOf(mapOf("dictValues" to values.map { mapOf("desc" to it, "remark" to null) })))
        }

        server.get("checkout/v1/history") { request ->
            val orderId = request.string("order_id").orEmpty()
            val items = state.records.filter { it.orderId == orderId }.map { recordShape(it) }
            mapOf("total" to items.size, "items" to items)
        }

        server.post("checkout/v1/pax/capture_failed") { request ->
            state.captureFailures += request.body
            null
        }

        // ---- payment terminals and configuration ----

        server.get("payment/v1/device/list") { request ->
            val shopId = request.shopId()
            val platform = request.string("payment_platform")
            val channel = request.string("payment_channel")
            val list = state.devices[shopId].orEmpty().filter { d ->
                (platform.isNullOrEmpty() || d.str("platform") == null || d.str("platform") == platform) &&
                    (channel.isNullOrEmpty() || d.str("method") == null || d.str("method") == channel)
            }
            mapOf("device_list" to list, "is_need_cancel" to false)
        }

        server.get("payment/v1/configuration") { request ->
            StoreSettingsEndpoints.state(server).documents[StoreSettingsEndpoints.PAYMENT_SETTING]?.get(request.shopId()) ?: JsonObject()
        }

        // ---- online (QR) pay ----

        server.get("online_pay/v1/channel/list") { request ->
            val items = state.onlineChannels[request.string("business_channel_type").orEmpty()].orEmpty()
            mapOf("total" to items.size, "items" to items)
        }

        server.post("online_pay/v1/pre_checkout") { request ->
            val shopId = request.shopId()
            val id = newId()
            val amount = request.long("amount") ?: request.long("once_amount") ?: 0
            state.preCheckouts[id] = PreCheckoutRec(id, shopId, request.string("order_id").orEmpty(), amount, request.body)
            request.string("bill_id")?.let { billId -> // what the bill costs, as a checkout fixes it
                state.payable[billId]?.let { state.billPayable[billId] = it }
                    ?: request.long("payable_amount")?.let { state.billPayable.putIfAbsent(billId, it) }
            }
            mapOf(
                "pre_checkout_record_id" to id,
                "once_amount" to amount,
                "tips_amount" to (request.long("tips_amount") ?: 0),
                "commission_fee_amount" to (request.long("commission_fee_amount") ?: 0),
                "commission_fee_name" to request.string("commission_fee_name"),
                "is_abnormal" to false,
            )
        }

        server.get("online_pay/v1/pre_checkout/detail") { request ->
            val orderId = request.string("order_id").orEmpty()
            val items = state.records.filter { it.orderId == orderId }.map { recordShape(it) }
            mapOf("total" to items.size, "items" to items)
        }

        server.post("online_pay/v1/pay/create") { request ->
            val shopId = request.shopId()
            val orderId = request.string("order_id").orEmpty()
            val code = request.string("authorization_code").orEmpty()
            val pay = OnlinePayRec(newId(), shopId, orderId, request.string("platform_method_id").orEmpty(),
                request.string("pre_checkout_id").orEmpty(), code)
            pay.amount = state.preCheckouts[pay.preCheckoutId]?.amount ?: 0
            state.onlinePays += pay
            if (code.isNotEmpty()) {
                mapOf("return_type" to "payment_code", "return_value" to pay.id)
            } else {
                mapOf("return_type" to "qr_code", "return_value" to "${server.baseUrl}online_pay/v1/qr/${pay.id}.png")
            }
        }

        server.get("online_pay/v1/pay/result") { request ->
            val orderId = request.string("order_id").orEmpty()
            val pay = state.onlinePays.lastOrNull { it.orderId == orderId }
                ?: throw ApiFailure(CODE_NOT_FOUND, "payment not found")
            pay.checks++
            if (pay.status == "paid_finish" && pay.preCheckoutId.isNotEmpty() && state.records.none { it.id == pay.id }) {
                val pre = state.preCheckouts[pay.preCheckoutId]
                val billId = pre?.fields?.str("bill_id") ?: orderId
                addRecord(server, state, pay.shopId, orderId, billId, "online_pay", pay.methodId, pay.amount, pay.amount, 0, 0, null, null, pay.id)
            }
            mapOf(
                "payment_status" to pay.status,
                "fail_reason" to pay.failReason,
                "order_finished" to (state.orderBills[orderId].orEmpty().isNotEmpty() &&
                    state.orderBills[orderId].orEmpty().all { it in state.closedBills }),
            )
        }

        server.post("online_pay/v1/pre_paid/print") { request ->
            val pre = state.preCheckouts[request.string("pre_checkout_record_id").orEmpty()]
            mapOf("pre_checkout_record_id" to (pre?.id ?: ""), "once_amount" to (pre?.amount ?: 0))
        }

        server.post("online_pay/v1/pre_paid/custom_print") { request ->
            val pre = state.preCheckouts[request.string("pre_checkout_record_id").orEmpty()]
            mapOf("pre_checkout_record_id" to (pre?.id ?: ""), "once_amount" to (pre?.amount ?: 0))
        }

        server.get("online_pay/v1/pay/records") { request ->
            val shops = request.string("shop_ids")?.split(',')?.filter { it.isNotEmpty() }
            val startId = request.long("id")
            val items = state.onlinePays
                .filter { shops == null || it.shopId in shops }
                .sortedByDescending { it.time }
                .map {
                    mapOf(
                        "id" to it.id, "order_id" to it.orderId, "amount" to it.amount,
                        "pay_channel" to it.methodId, "payment_status" to it.status, "create_at" to it.time,
                    )
                }
                .let { list -> if (startId != null && startId > 0) list.dropWhile { it["id"] != startId.toString() } else list }
            page(request, items)
        }
    }

    // ---- helpers ----

    private fun addRecord(
        server: BackendServer, state: CheckoutState, shopId: String, orderId: String, billId: String, channel: String, subChannel: String,
        amount: Long, received: Long, change: Long, tips: Long, staffId: String?, crmUserId: String?, id: String?,
    ): CheckoutRecord {
        val record = CheckoutRecord(id ?: newId(), shopId, orderId, billId, channel, subChannel, amount, received, change, tips, staffId, crmUserId)
        state.records += record
        state.orderBills.getOrPut(orderId) { ConcurrentHashMap.newKeySet() }.add(billId)
        val payable = state.billPayable[billId]
        if (payable != null && state.records.filter { it.billId == billId }.sumOf { it.amount } >= payable) {
            state.closedBills += billId
            state.locks.remove(billId)
            if (state.orderBills[orderId].orEmpty().all { it in state.closedBills }) closeOrder(server, state, orderId)
        }
        return record
    }

    /** Every bill of the order is paid: the order is paid (its gift cards credited), and its bills go into the order history. */
    private fun closeOrder(server: BackendServer, state: CheckoutState, orderId: String) {
        OrderEndpoints.state(server).orders[orderId]?.let { order ->
            order.status = "PAID"
            // a gift card order's cards are activated (sold) or reloaded with their lines' amounts
            val supplierId = LoginEndpoints.state(server).shops[order.shopId]?.supplierId.orEmpty()
            order.rounds.flatMap { it.dishes }.forEach { d ->
                d.giftCard?.let { CrmEndpoints.creditGiftCard(server, it.str("card_number").orEmpty(), d.subTotal, supplierId, it.str("card_type") ?: "physical") }
            }
        }
        val history = OrderHistoryEndpoints.state(server).orders[orderId] ?: return
        history.status = "PAID"
        history.orderStatus = "completed"
        state.orderBills[orderId].orEmpty().sorted().forEachIndexed { index, billId ->
            val records = state.records.filter { it.billId == billId }
            OrderHistoryEndpoints.addBill(server, orderId, HistoryBill(
                id = billId, billNumber = "${index + 1}", checkoutRecordId = records.lastOrNull()?.id ?: billId,
                changeAmount = records.sumOf { it.changeAmount }, operator = records.firstOrNull()?.staffId,
                transactions = records.map {
                    HistoryTransaction(it.id, it.payChannel, it.amount, it.tipsAmount, "captured", it.paySubChannel, it.staffId)
                }.toMutableList(),
            ))
        }
        OrderEndpoints.pushUpdate(server, history.shopId, orderId)
    }

    private fun checkoutResult(state: CheckoutState, record: CheckoutRecord): Map<String, Any?> {
        val paid = state.records.filter { it.billId == record.billId }.sumOf { it.amount }
        val payable = state.billPayable[record.billId]
        val billClosed = record.billId in state.closedBills
        val orderClosed = state.orderBills[record.orderId].orEmpty().all { it in state.closedBills }
        return mapOf(
            "checkoutRecordId" to record.id,
            "isBillClose" to billClosed,
            "isOrderClose" to orderClosed,
            "unpaid_amount" to ((payable ?: paid) - paid).coerceAtLeast(0),
            "backend_receive_amount" to record.receivedAmount,
        )
    }

    private fun recordShape(r: CheckoutRecord) = mapOf(
        "checkout_record_id" to r.id, "order_id" to r.orderId, "bill_id" to r.billId,
        "pay_channel" to r.payChannel, "pay_sub_channel" to r.paySubChannel,
        "amount" to r.amount, "tips_amount" to r.tipsAmount, "change_amount" to r.changeAmount, "create_at" to r.time,
    )

    private fun page(request: BackendRequest, items: List<Any>): Map<String, Any> {
        val num = (request.long("page_num") ?: 1L).toInt().coerceAtLeast(1)
        val size = (request.long("page_size") ?: 20L).toInt().coerceAtLeast(1)
        return mapOf("total" to items.size, "items" to items.drop((num - 1) * size).take(size))
    }

    private fun newId() = UUID.randomUUID().toString().replace("-", "").take(16)

    private fun BackendRequest.shopId(): String = string("shop_id")?.takeIf { it.isNotEmpty() } ?: requireSession().shopId

    private fun BackendRequest.long(name: String): Long? =
        body.get(name)?.takeIf { !it.isJsonNull && it.isJsonPrimitive }?.let { runCatching { it.asLong }.getOrNull() }
            ?: query[name]?.toLongOrNull()

    private fun BackendRequest.strings(name: String): List<String> {
        val e: JsonElement = body.get(name) ?: return query[name]?.takeIf { it.isNotEmpty() }?.split(',') ?: emptyList()
        return when {
            e.isJsonArray -> e.asJsonArray.filter { !it.isJsonNull }.map { it.asString }
            e.isJsonPrimitive -> listOf(e.asString).filter { it.isNotEmpty() }
            else -> emptyList()
        }
    }

    private fun JsonObject.str(name: String): String? = get(name)?.takeIf { !it.isJsonNull && it.isJsonPrimitive }?.asString
    private fun JsonObject.lngOrNull(name: String): Long? =
        get(name)?.takeIf { !it.isJsonNull && it.isJsonPrimitive }?.let { runCatching { it.asLong }.getOrNull() }
}
