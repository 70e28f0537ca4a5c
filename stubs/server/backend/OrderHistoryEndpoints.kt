// Stand-in endpoints of the backend's order history services, part of the backend stand-in
// (BackendServer.kt): the in-store order history list and an order's detail (v4 and v2 shapes),
// its bill list, bill / order refunds, changing a bill's payment method, urging, order steps and
// cancelling; the third-party (delivery platform) order history list (over DeliveryEndpoints' orders); the shop's payment
// transactions with their detail and tip entry; e-mail / SMS receipts. Everything is kept in
// OrderHistoryState per shop: the orders (with their bills and payment transactions) a test, or
// the order / checkout stand-ins, put there with addOrder, and what the app then
// does to them. Staff and their PINs are LoginEndpoints'.
package backend

import com.google.gson.JsonObject
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/** A dish line of an order: [quantity] of [name] at [unitPrice] (minor units). */
class HistoryDish(
    val id: String,
    val name: String,
    val quantity: Int,
    val unitPrice: Long,
    val subOrderId: String = "sub-1",
    val itemId: String = id,
) {
    /** Units refunded so far (by item refunds). */
    var refundedQuantity: Int = 0
    val subTotal: Long get() = unitPrice * quantity
}

/**
 * A payment transaction of a bill: [amount] paid on [payChannel] (e.g. "cash", "payments_hub")
 * by terminal [deviceId] / [edcType], taken by staff [userId]. [status] is "sale", "auth",
 * "captured", "settled", "refunded" or "voided".
 */
class HistoryTransaction(
    val id: String,
    val payChannel: String,
    val amount: Long,
    var tips: Long = 0,
    var status: String = "captured",
    val paySubChannel: String? = null,
    val userId: String? = null,
    val cashier: String? = null,
    val deviceId: String? = null,
    val deviceName: String? = null,
    val edcType: String? = null,
    val cardDetails: String? = null,
    val createAt: Long = System.currentTimeMillis(),
    var isShiftEnd: Boolean = false,
) {
    var preTips: Long = tips
    var tipsEntered: Boolean = tips > 0
    var refundedAmount: Long = 0
    var refundedTips: Long = 0
    var refundedAt: Long? = null
    var refundReason: String? = null
    var refundBy: String? = null

    // set when the transaction is put in a bill
    var orderId: String = ""
    var billId: String = ""
    var billNumber: String = ""
    var shopId: String = ""

    val refundable: Long get() = amount - refundedAmount
    val fullyRefunded: Boolean get() = refundedAmount >= amount && refundedTips >= tips
}

/** A refund of a bill (one record per refund request). */
class HistoryRefund(
    val id: String,
    val amount: Long,
    val tips: Long,
    val reason: String?,
    val by: String?,
    val at: Long,
    val transactions: List<Triple<String, Long, Long>>,
)

/**
 * A bill (checkout) of an order: the dish lines it paid for ([dishIds], all of the order's when
 * empty), its payment [transactions], and the change given.
 */
class HistoryBill(
    val id: String,
    val billNumber: String,
    val transactions: MutableList<HistoryTransaction>,
    val dishIds: List<String> = emptyList(),
    val checkoutRecordId: String = "cr-$id",
    var changeAmount: Long = 0,
    var changeMethod: String? = null,
    val operator: String? = null,
    val timeAt: Long = System.currentTimeMillis(),
    val onlyRefundByEntireBill: Boolean = false,
) {
    val refunds = CopyOnWriteArrayList<HistoryRefund>()
    val amount: Long get() = transactions.sumOf { it.amount }
    val tips: Long get() = transactions.sumOf { it.tips }
    val refundedAmount: Long get() = transactions.sumOf { it.refundedAmount }
    val fullyRefunded: Boolean get() = transactions.isNotEmpty() && transactions.all { it.fullyRefunded }
}

/**
 * An order of the shop's history. [type] is the order type as the history filters name it
 * ("in-store", "take-away", "self_pick_up", "self_delivery"); [status] "PAID", "REFUNDED",
 * "CANCELLED" (or an open state such as "UNPAID"); [createdBy] the staff user who took it.
 */
class HistoryOrder(
    val orderId: String,
    val shopId: String,
    val type: String = "in-store",
    var status: String = "PAID",
    val origin: String = "pos",
    val tableNum: String? = null,
    val pickUpCode: String? = null,
    val createdBy: String? = null,
    val staffName: String? = null,
    val numberOfDiners: Int? = null,
    val isTableOrder: Boolean = false,
    val dishes: List<HistoryDish> = emptyList(),
    val bills: MutableList<HistoryBill> = CopyOnWriteArrayList(),
    val createAt: Long = System.currentTimeMillis(),
) {
    var updateAt: Long = createAt
    /** The table of an order taken at one (OrderEndpoints), beside its [tableNum]. */
    var tableId: String? = null
    var urged: Boolean = false
    var orderStatus: String? = null
    var mealPrepareStatus: String? = null
    var fulfillmentStatus: String? = null
    var invoiceStatus: String? = null
    var cancelReason: String? = null
    var cancelBy: String? = null
    var cancelAt: Long? = null
    /** An order made from the gift card page (OrderEndpoints). */
    var isGiftCard: Boolean = false
    val total: Long get() = dishes.sumOf { it.subTotal }
    val paid: Long get() = bills.sumOf { it.amount }
    val tips: Long get() = bills.sumOf { it.tips }
}

class OrderHistoryState {
    /** order id -> order */
    val orders = ConcurrentHashMap<String, HistoryOrder>()
    /** Receipts sent: each request body plus "kind" ("email" / "sms"). */
    val receipts = CopyOnWriteArrayList<JsonObject>()
    /** Kitchen receipt prints asked for (request bodies). */
    val kitchenPrints = CopyOnWriteArrayList<JsonObject>()
    /** shop id -> SMS receipts switched off (the backend then answers 28023). */
    val smsDisabled = ConcurrentHashMap<String, Boolean>()
}

object OrderHistoryEndpoints : Endpoints {

    // The backend's failure codes (OrderRepository / CheckoutRepository map them)
    const val CODE_NOT_FOUND = 12001
    const val CODE_AA_ORDER_NOT_SUPPORT_CANCEL = 12020
    const val CODE_ONGOING_MIX_PAID_NOT_SUPPORT_CANCEL = 12037
    const val CODE_REFUND_BACK_INFO = 12039
    const val CODE_ALREADY_REFUNDED = 12040
    const val CODE_REFUND_EXCEEDS = 12041
    const val CODE_TIPS_NOT_ALLOWED = 12050
    const val CODE_SMS_DISABLED = 28023
    const val CODE_PERMISSION = 29002
    const val CODE_PIN_INVALID = 2011
    const val CODE_PARAM = 10001

    fun state(server: BackendServer) = server.state.part(OrderHistoryState::class.java) { OrderHistoryState() }

    /** Puts an order (with its bills and transactions) in the shop's history. */
    fun addOrder(server: BackendServer, order: HistoryOrder) {
        order.bills.forEach { link(order, it) }
        state(server).orders[order.orderId] = order
    }

    /** Adds a bill to an order already in the history (a checkout). */
    fun addBill(server: BackendServer, orderId: String, bill: HistoryBill) {
        val order = state(server).orders[orderId] ?: error("no order $orderId")
        link(order, bill)
        order.bills += bill
        order.updateAt = System.currentTimeMillis()
    }

    private fun link(order: HistoryOrder, bill: HistoryBill) {
        bill.transactions.forEach {
            it.orderId = order.orderId
            it.billId = bill.id
            it.billNumber = bill.billNumber
            it.shopId = order.shopId
        }
    }

    private fun newId() = UUID.randomUUID().toString().replace("-", "").take(16)

    // ---- request helpers ----

    private fun BackendRequest.shopId(): String = string("shop_id")?.takeIf { it.isNotEmpty() } ?: requireSession().shopId

    private fun BackendRequest.long(name: String): Long? =
        body.get(name)?.takeIf { !it.isJsonNull && it.isJsonPrimitive }?.let { runCatching { it.asLong }.getOrNull() }
            ?: query[name]?.toLongOrNull()

    private fun BackendRequest.bool(name: String): Boolean? =
        body.get(name)?.takeIf { !it.isJsonNull && it.isJsonPrimitive }?.let { runCatching { it.asBoolean }.getOrNull() }
            ?: query[name]?.toBooleanStrictOrNull()

    /** A list parameter: a JSON array of strings, or a single string. */
    private fun BackendRequest.strings(name: String): List<String> {
        val e = body.get(name) ?: return query[name]?.takeIf { it.isNotEmpty() }?.split(',') ?: emptyList()
        return when {
            e.isJsonArray -> e.asJsonArray.filter { !it.isJsonNull }.map { it.asString }
            e.isJsonPrimitive -> listOf(e.asString).filter { it.isNotEmpty() }
            else -> emptyList()
        }
    }

    private fun BackendRequest.objects(name: String): List<JsonObject> =
        body.get(name)?.takeIf { it.isJsonArray }?.asJsonArray?.filter { it.isJsonObject }?.map { it.asJsonObject } ?: emptyList()

    private fun JsonObject.str(name: String): String? = get(name)?.takeIf { !it.isJsonNull }?.asString
    private fun JsonObject.lng(name: String): Long = get(name)?.takeIf { !it.isJsonNull }?.let { runCatching { it.asLong }.getOrNull() } ?: 0L

    private fun page(request: BackendRequest, items: List<Any>): Map<String, Any> {
        val num = (request.long("page_num") ?: 1L).toInt().coerceAtLeast(1)
        val size = (request.long("page_size") ?: 20L).toInt().coerceAtLeast(1)
        return mapOf("total" to items.size, "items" to items.drop((num - 1) * size).take(size))
    }

    private fun sameType(a: String, b: String) = a.replace('_', '-').equals(b.replace('_', '-'), ignoreCase = true)

    private fun inRange(time: Long, start: Long?, end: Long?) =
        (start == null || start <= 0 || time >= start) && (end == null || end <= 0 || time <= end)

    private fun order(server: BackendServer, request: BackendRequest, orderId: String?): HistoryOrder {
        val shopId = request.shopId()
        return state(server).orders[orderId.orEmpty()]?.takeIf { it.shopId == shopId }
            ?: throw ApiFailure(CODE_NOT_FOUND, "order not found")
    }

    /** Checks a manager PIN given for the step: it must belong to a staff member of the shop. */
    private fun checkGranter(server: BackendServer, shopId: String, pin: String?, permission: String) {
        if (pin.isNullOrBlank()) return
        val granter = LoginEndpoints.state(server).users.values.firstOrNull { it.shopId == shopId && it.pinCode == pin && it.enabled }
            ?: throw ApiFailure(CODE_PIN_INVALID, "pin invalid")
        if (granter.permissions.isNotEmpty() && permission !in granter.permissions) {
            throw ApiFailure(CODE_PERMISSION, "permission insufficient")
        }
    }

    private fun transactions(server: BackendServer, shopId: String): List<HistoryTransaction> =
        state(server).orders.values.filter { it.shopId == shopId }.flatMap { o -> o.bills.flatMap { it.transactions } }

    private fun transaction(server: BackendServer, shopId: String, id: String?): HistoryTransaction =
        transactions(server, shopId).firstOrNull { it.id == id } ?: throw ApiFailure(CODE_NOT_FOUND, "transaction not found")

    // ---- shapes (the app's models) ----

    private fun orderItem(o: HistoryOrder): Map<String, Any?> {
        val txs = o.bills.flatMap { it.transactions }
        return mapOf(
            "order_id" to o.orderId, "order_type" to o.type, "origin" to o.origin, "status" to o.status,
            "table_num" to o.tableNum, "pick_up_code" to o.pickUpCode, "total_price" to o.paid.takeIf { o.bills.isNotEmpty() }.let { it ?: o.total },
            "tips" to mapOf("total_tips" to o.tips),
            "payment_method" to txs.firstOrNull()?.payChannel,
            "pay_channels" to txs.map { it.payChannel }.distinct(),
            "payment_record_list" to txs.map { mapOf("pay_channel" to it.payChannel, "pay_sub_channel" to it.paySubChannel, "amount" to it.amount) },
            "last_checkout_shift_staff" to (o.bills.lastOrNull()?.operator ?: o.staffName),
            "update_at" to o.updateAt, "is_table_order" to o.isTableOrder, "is_gift_card" to o.isGiftCard,
        )
    }

    private fun tipsDetails(t: HistoryTransaction) = mapOf(
        "amount" to t.tips, "pre_tips_amount" to t.preTips, "post_tips_amount" to (t.tips - t.preTips).coerceAtLeast(0),
    )

    private fun billTransaction(t: HistoryTransaction) = mapOf(
        "trans_id" to t.id, "pay_channel" to t.payChannel, "pay_sub_channel" to t.paySubChannel,
        "amount" to t.amount, "total_amount" to t.amount + t.tips, "status" to t.status,
        "is_settled" to (t.status == "settled"), "device_id" to t.deviceId, "payment_no" to t.id,
        "tips_details" to tipsDetails(t), "create_at" to t.createAt,
        "allow_refund" to (t.status != "voided" && !t.fullyRefunded),
        "allow_custom_refund_tips_amount" to (t.tips > 0),
    )

    private fun dishFare(d: HistoryDish, quantity: Int) = mapOf(
        "price" to d.unitPrice, "sale_price" to d.unitPrice, "item_sale_price" to d.unitPrice,
        "origin_sale_price" to d.unitPrice, "sub_total" to d.unitPrice * quantity, "origin_total" to d.unitPrice * quantity,
    )

    private fun bill(o: HistoryOrder, b: HistoryBill): Map<String, Any?> {
        val dishes = if (b.dishIds.isEmpty()) o.dishes else o.dishes.filter { it.id in b.dishIds }
        val refund = b.refunds.takeIf { it.isNotEmpty() }?.let { list ->
            mapOf(
                "refund_record_id" to list.last().id, "refund_amount" to list.sumOf { it.amount },
                "refund_tips_amount" to list.sumOf { it.tips }, "refund_reason" to list.last().reason,
                "refund_by" to list.last().by, "refunded_at" to list.last().at,
                "transaction_list" to b.transactions.filter { it.refundedAmount > 0 || it.refundedTips > 0 }.map(::billTransaction),
            )
        }
        return mapOf(
            "id" to b.id, "order_id" to o.orderId, "bill_number" to b.billNumber, "checkout_record_id" to b.checkoutRecordId,
            "type" to o.type, "status" to if (b.fullyRefunded) "REFUNDED" else "PAID",
            "amount" to b.amount, "order_amount" to o.total, "total" to b.amount + b.tips,
            "checkout_method" to b.transactions.firstOrNull()?.payChannel, "is_refunded" to b.refunds.isNotEmpty(),
            "refund_info" to refund, "fare" to mapOf("total" to b.amount),
            "dishes_list" to dishes.map { d ->
                mapOf(
                    "id" to d.id, "item_id" to d.itemId, "sub_order_id" to d.subOrderId, "name" to d.name,
                    "quantity" to d.quantity, "share_quantity" to mapOf("numerator" to d.quantity, "denominator" to 1),
                    "fare" to dishFare(d, d.quantity),
                )
            },
            "transaction_list" to b.transactions.map(::billTransaction),
            "change_amount" to b.changeAmount, "change_method" to b.changeMethod, "operator" to b.operator,
            "time_at" to b.timeAt, "edcType" to (b.transactions.firstNotNullOfOrNull { it.edcType } ?: ""),
            "is_only_refund_by_entire_bill" to b.onlyRefundByEntireBill,
        )
    }

    private fun dishesItem(d: HistoryDish) = mapOf(
        "id" to d.id, "name" to d.name, "spuName" to d.name, "quantity" to d.quantity,
        "status" to if (d.refundedQuantity >= d.quantity) "food_back" else "normal",
        "fare" to dishFare(d, d.quantity),
    )

    private fun fare(o: HistoryOrder) = mapOf(
        "origin_total" to o.total, "sub_total" to o.total, "dishes_total" to o.total, "receivable_total" to o.total,
        "unpaid_total" to (o.total - o.paid).coerceAtLeast(0), "pay_in_total" to o.paid, "tips_amount" to o.tips,
        "change_total" to o.bills.sumOf { it.changeAmount },
    )

    private fun flag(o: HistoryOrder) = mapOf(
        "is_table_order" to o.isTableOrder, "is_urge" to o.urged, "is_split_checkout" to (o.bills.size > 1),
        "enable_refund" to (o.status == "PAID" && o.bills.any { !it.fullyRefunded }),
    )

    private fun detailV4(o: HistoryOrder): Map<String, Any?> = mapOf(
        "order_id" to o.orderId, "type" to o.type, "status" to o.status, "orderStatus" to o.orderStatus,
        "mealPrepareStatus" to o.mealPrepareStatus, "fulfillmentStatus" to o.fulfillmentStatus,
        "paidStatus" to if (o.paid >= o.total && o.bills.isNotEmpty()) "paid" else "unpaid",
        "origin" to o.origin, "order_by" to o.staffName, "pick_up_code" to o.pickUpCode, "create_at" to o.createAt,
        "is_gift_card" to o.isGiftCard, "number_of_diners" to o.numberOfDiners, "table" to o.tableNum?.let { mapOf("table_num" to it, "table_id" to o.tableId) },
        "flag" to flag(o), "fare" to fare(o),
        "payment" to mapOf("amount" to o.paid, "tipsAmount" to o.tips, "checkout_method" to o.bills.firstOrNull()?.transactions?.firstOrNull()?.payChannel),
        "invoice_info" to o.invoiceStatus?.let { mapOf("status" to it) },
        "cancel_info" to o.cancelAt?.let { mapOf("reason" to o.cancelReason, "cancel_by" to o.cancelBy, "cancel_at" to it) },
        "bill_list" to o.bills.map { bill(o, it) },
        "sub_order_list" to o.dishes.groupBy { it.subOrderId }.map { (id, list) ->
            mapOf("id" to id, "type" to o.type, "create_at" to o.createAt, "dishes_items" to list.map(::dishesItem))
        },
    )

    /** The older (v2) detail shape, whose keys are the model's own names (orderId, billList ...). */
    private fun detailV2(o: HistoryOrder): Map<String, Any?> = mapOf(
        "orderId" to o.orderId, "orderType" to o.type, "type" to o.type, "status" to o.status, "origin" to o.origin,
        "pickUpCode" to o.pickUpCode, "create_at" to o.createAt, "order_by" to o.staffName, "is_gift_card" to o.isGiftCard,
        "table" to o.tableNum?.let { mapOf("table_num" to it, "table_id" to o.tableId) }, "flag" to flag(o),
        "quantity" to mapOf("number_of_diners" to o.numberOfDiners, "dishes_num" to o.dishes.sumOf { it.quantity }),
        "fare" to fare(o), "payment" to mapOf("amount" to o.paid, "tipsAmount" to o.tips),
        "user" to o.createdBy?.let { mapOf("user_id" to it, "name" to o.staffName) },
        "firstBillId" to (o.bills.firstOrNull()?.id ?: ""), "billList" to o.bills.map { bill(o, it) },
        "tips" to mapOf("amount" to o.tips),
    )

    private fun transactionItem(server: BackendServer, t: HistoryTransaction): Map<String, Any?> {
        val o = state(server).orders[t.orderId]
        val staff = t.userId?.let { LoginEndpoints.state(server).users[it] }
        return mapOf(
            "id" to t.id, "order_id" to t.orderId, "bill_number" to t.billNumber, "table_num" to o?.tableNum,
            "pick_up_code" to o?.pickUpCode, "pay_channel" to t.payChannel, "pay_sub_channel" to t.paySubChannel,
            "sub_channel" to t.paySubChannel, "status" to t.status, "amount" to t.amount, "total_amount" to t.amount + t.tips,
            "tips_amount" to t.tips,
            "tips_ratio" to if (t.amount > 0) java.math.BigDecimal.valueOf(t.tips).divide(java.math.BigDecimal.valueOf(t.amount), 4, java.math.RoundingMode.HALF_UP) else null,
            "card_details" to t.cardDetails, "cashier" to (t.cashier ?: staff?.nickname), "nickname" to staff?.nickname,
            "account" to staff?.account, "user_id" to t.userId, "edcType" to t.edcType, "device_id" to t.deviceId,
            "device_name" to t.deviceName, "third_party_trans_id" to t.id, "create_at" to t.createAt,
            "is_shift_end" to t.isShiftEnd, "is_refunded_success" to (t.refundedAmount > 0 && t.fullyRefunded),
            "is_delivery_transaction" to (o?.type == "self_delivery"), "is_gift_card" to o?.isGiftCard,
        )
    }

    private fun transactionDetail(server: BackendServer, t: HistoryTransaction): Map<String, Any?> =
        transactionItem(server, t) - listOf("sub_channel", "nickname", "account", "user_id", "is_shift_end", "is_delivery_transaction") + mapOf(
            "order_type" to state(server).orders[t.orderId]?.type,
            "tips" to tipsDetails(t),
            "is_refunded_success" to (t.refundedAmount > 0),
            "refunded_at" to t.refundedAt,
            "refund_info" to t.refundedAt?.let {
                mapOf("refund_amount" to t.refundedAmount, "refund_reason" to t.refundReason, "refund_by" to t.refundBy, "refunded_at" to it)
            },
        )

    /** A platform order of DeliveryEndpoints (its detail document) as the history list's row. */
    private fun onlineItem(o: JsonObject): Map<String, Any?> {
        val total = o.getAsJsonObject("fare")?.lng("total_price") ?: 0L
        val at = o.getAsJsonObject("times")?.lng("order_at")
        return mapOf(
            "order_id" to o.str("order_id"), "platform" to o.str("platform"), "platform_name" to (o.str("platform_name") ?: o.str("platform")),
            "meal_number" to o.str("meal_number"), "payment_method" to o.str("payment_method"), "delivery_method" to o.str("delivery_method"),
            "status" to o.str("status"), "flags" to mapOf("is_booking_order" to (o.get("is_booking_order")?.takeIf { !it.isJsonNull }?.asBoolean == true)),
            "fare" to mapOf("total" to total, "amount_display" to total), "times" to mapOf("order_at" to at, "create_at" to at),
        )
    }

    // ---- refunds ----

    /** Refunds [amounts] (trans id -> amount, tips) of [bill]; returns the refund record. */
    private fun refund(
        order: HistoryOrder,
        bill: HistoryBill,
        amounts: Map<String, Pair<Long, Long>>,
        reason: String?,
        by: String?,
    ): HistoryRefund {
        if (bill.fullyRefunded) throw ApiFailure(CODE_ALREADY_REFUNDED, "bill already refunded")
        amounts.forEach { (id, value) ->
            val t = bill.transactions.firstOrNull { it.id == id } ?: throw ApiFailure(CODE_NOT_FOUND, "transaction not found")
            if (value.first < 0 || value.second < 0 || value.first > t.refundable || value.second > t.tips - t.refundedTips) {
                throw ApiFailure(CODE_REFUND_EXCEEDS, "refund amount exceeds the payment")
            }
        }
        val now = System.currentTimeMillis()
        val done = amounts.filter { it.value.first > 0 || it.value.second > 0 }
        if (done.isEmpty()) throw ApiFailure(CODE_PARAM, "nothing to refund")
        done.forEach { (id, value) ->
            val t = bill.transactions.first { it.id == id }
            t.refundedAmount += value.first
            t.refundedTips += value.second
            t.refundedAt = now
            t.refundReason = reason
            t.refundBy = by
            if (t.fullyRefunded) t.status = "refunded"
        }
        val record = HistoryRefund("rf-" + newId(), done.values.sumOf { it.first }, done.values.sumOf { it.second }, reason, by, now,
            done.map { Triple(it.key, it.value.first, it.value.second) })
        bill.refunds += record
        if (order.bills.isNotEmpty() && order.bills.all { it.fullyRefunded }) order.status = "REFUNDED"
        order.updateAt = now
        return record
    }

    private fun fullAmounts(bill: HistoryBill) =
        bill.transactions.associate { it.id to (it.refundable to (it.tips - it.refundedTips)) }

    private fun staffName(server: BackendServer, request: BackendRequest): String? =
        LoginEndpoints.state(server).users[request.requireSession().userId]?.nickname

    override fun register(server: BackendServer) {

        // ---- in-store history ----

        server.post("orderpin/order/b/v1/order/history/list") { request ->
            request.requireSession()
            val shopId = request.shopId()
            val keyword = request.string("keyword")?.trim().orEmpty()
            val types = request.strings("order_types")
            val statuses = request.strings("statuses")
            val createdBy = request.strings("created_by")
            val userId = request.string("user_id")
            val channels = request.strings("pay_channels")
            val edcTypes = request.strings("edc_types")
            val start = request.long("start_time")
            val end = request.long("end_time")
            val items = state(server).orders.values.filter { o ->
                val txs = o.bills.flatMap { it.transactions }
                o.shopId == shopId &&
                    (keyword.isEmpty() || listOfNotNull(o.orderId, o.pickUpCode, o.tableNum).any { it.contains(keyword, true) } ||
                        o.bills.any { it.billNumber.contains(keyword, true) }) &&
                    (types.isEmpty() || types.any { sameType(it, o.type) }) &&
                    (statuses.isEmpty() || o.status in statuses) &&
                    (createdBy.isEmpty() || o.createdBy in createdBy) &&
                    (userId.isNullOrEmpty() || o.createdBy == userId || txs.any { it.userId == userId }) &&
                    (channels.isEmpty() || txs.any { it.payChannel in channels }) &&
                    (edcTypes.isEmpty() || txs.any { it.edcType in edcTypes }) &&
                    inRange(o.createAt, start, end)
            }.sortedByDescending { it.createAt }.map(::orderItem)
            page(request, items)
        }

        server.post("orderpin/order/b/v4/order/detail") { request ->
            request.requireSession()
            detailV4(order(server, request, request.string("order_id")))
        }
        server.get("orderpin/order/b/v4/order/detail/{order_id}") { request ->
            request.requireSession()
            detailV4(order(server, request, request.pathParams["order_id"]))
        }
        for (path in listOf("orderpin/order/b/v2/order/detail", "orderpin/order/b/v2/table_order/detail")) {
            server.post(path) { request ->
                request.requireSession()
                detailV2(order(server, request, request.string("order_id"))) + OrderEndpoints.subOrders(server, request.string("order_id"))
            }
            server.get(path) { request ->
                request.requireSession()
                detailV2(order(server, request, request.string("order_id"))) + OrderEndpoints.subOrders(server, request.string("order_id"))
            }
        }

        // bill list of an order
        val billList: (BackendRequest) -> Any? = { request ->
            request.requireSession()
            val o = order(server, request, request.string("order_id"))
            mapOf("total" to o.bills.size, "items" to o.bills.map { bill(o, it) })
        }
        server.post("orderpin/order/b/v1/order/bill/list", billList)
        server.get("orderpin/order/b/v1/order/bill/list", billList)

        // ---- refunds ----

        server.post("orderpin/order/b/v1/order/bill/refund") { request ->
            request.requireSession()
            val o = order(server, request, request.string("order_id"))
            checkGranter(server, o.shopId, request.string("granter_pin_code"), "refund")
            val b = o.bills.firstOrNull { it.id == request.string("bill_id") } ?: throw ApiFailure(CODE_NOT_FOUND, "bill not found")
            val type = request.string("refund_type") ?: "all"
            val listed = request.objects("refund_transaction_list").associate {
                it.str("trans_id").orEmpty() to (it.lng("refund_amount") to it.lng("refund_tips_amount"))
            }
            if (type != "all" && b.onlyRefundByEntireBill) throw ApiFailure(CODE_PARAM, "this bill can only be refunded as a whole")
            val amounts = if (type == "all" || listed.isEmpty()) fullAmounts(b) else listed
            if (type == "items") {
                request.objects("refund_dishes_items").forEach { item ->
                    val dish = o.dishes.firstOrNull { it.id == item.str("id") } ?: throw ApiFailure(CODE_NOT_FOUND, "dish not found")
                    val q = item.get("quantity")?.takeIf { it.isJsonObject }?.asJsonObject
                    val units = ((q?.lng("numerator") ?: 0L) / (q?.lng("denominator")?.takeIf { it > 0 } ?: 1L)).toInt()
                    if (dish.refundedQuantity + units > dish.quantity) throw ApiFailure(CODE_REFUND_EXCEEDS, "refund quantity exceeds the dish")
                    dish.refundedQuantity += units
                }
            } else if (type == "all") {
                o.dishes.filter { b.dishIds.isEmpty() || it.id in b.dishIds }.forEach { it.refundedQuantity = it.quantity }
            }
            val reason = request.string("refund_reason_other") ?: request.string("refund_reason")
            val record = refund(o, b, amounts, reason, staffName(server, request))
            mapOf(
                "refund_record_id" to record.id,
                "trans_list" to record.transactions.map { (id, _, _) ->
                    mapOf("trans_id" to id, "pay_channel" to b.transactions.first { it.id == id }.payChannel, "is_success" to true)
                },
            )
        }

        // refund of a whole bill (bill_id) or of the whole order (no bill_id)
        val orderRefund: (BackendRequest) -> Any? = { request ->
            request.requireSession()
            val o = order(server, request, request.string("order_id"))
            checkGranter(server, o.shopId, request.string("granter_pin_code"), "refund")
            val billId = request.string("bill_id").orEmpty()
            val bills = if (billId.isNotEmpty()) {
                listOf(o.bills.firstOrNull { it.id == billId } ?: throw ApiFailure(CODE_NOT_FOUND, "bill not found"))
            } else {
                o.bills.filter { !it.fullyRefunded }.ifEmpty { throw ApiFailure(CODE_ALREADY_REFUNDED, "order already refunded") }
            }
            val reason = request.string("refund_reason_other") ?: request.string("refund_reason")
            val withTips = request.bool("is_refund_tips") != false
            bills.forEach { b ->
                val amounts = fullAmounts(b).mapValues { (_, v) -> v.first to if (withTips) v.second else 0L }
                refund(o, b, amounts, reason, staffName(server, request))
            }
            o.dishes.forEach { it.refundedQuantity = it.quantity }
            null
        }
        server.post("orderpin/order/b/v1/order/refund", orderRefund)
        server.post("orderpin/order/b/v1/order/refund_online", orderRefund)
        server.post("orderpin/order/b/v1/order/bill/refund_online", orderRefund)

        // ---- change payment method ----

        server.post("orderpin/order/b/v1/checkout_record/pay_channel/update") { request ->
            request.requireSession()
            val shopId = request.shopId()
            val recordId = request.string("checkout_record_id")
            val origin = request.string("origin_pay_channel")
            val new = request.string("new_pay_channel")?.takeIf { it.isNotEmpty() } ?: throw ApiFailure(CODE_PARAM, "new_pay_channel missing")
            val (o, b) = state(server).orders.values.filter { it.shopId == shopId }
                .firstNotNullOfOrNull { o -> o.bills.firstOrNull { it.checkoutRecordId == recordId }?.let { o to it } }
                ?: throw ApiFailure(CODE_NOT_FOUND, "checkout record not found")
            if (b.refunds.isNotEmpty()) throw ApiFailure(CODE_ALREADY_REFUNDED, "refunded bills keep their payment method")
            val index = b.transactions.indexOfFirst { it.payChannel == origin }
            if (index < 0) throw ApiFailure(CODE_NOT_FOUND, "no payment on $origin")
            val old = b.transactions[index]
            b.transactions[index] = HistoryTransaction(
                old.id, new, old.amount, old.tips, old.status, null, old.userId, old.cashier, old.deviceId,
                old.deviceName, old.edcType, old.cardDetails, old.createAt, old.isShiftEnd,
            ).also { it.orderId = old.orderId; it.billId = old.billId; it.billNumber = old.billNumber; it.shopId = old.shopId; it.preTips = old.preTips; it.tipsEntered = old.tipsEntered }
            o.updateAt = System.currentTimeMillis()
            null
        }

        server.post("orderpin/order/b/v1/checkout_record/change_channel/update") { request ->
            request.requireSession()
            val shopId = request.shopId()
            val recordId = request.string("checkout_record_id")
            val b = state(server).orders.values.filter { it.shopId == shopId }.flatMap { it.bills }
                .firstOrNull { it.checkoutRecordId == recordId } ?: throw ApiFailure(CODE_NOT_FOUND, "checkout record not found")
            b.changeMethod = request.string("new_pay_channel")
            null
        }

        // ---- order steps ----

        server.post("orderpin/order/b/v1/order/urge") { request ->
            request.requireSession()
            order(server, request, request.string("order_id")).urged = true
            null
        }
        server.post("orderpin/order/b/v1/online_order/urge") { request ->
            request.requireSession()
            val id = request.string("order_id").orEmpty()
            order(server, request, id).urged = true
            null
        }

        val operate: (BackendRequest) -> Any? = { request ->
            request.requireSession()
            val o = order(server, request, request.string("order_id"))
            when (request.long("action")?.toInt()) {
                4 -> { o.orderStatus = "making"; o.mealPrepareStatus = "making" }
                5 -> { o.orderStatus = "ready"; o.mealPrepareStatus = "completed"; o.fulfillmentStatus = "ready_for_pickup" }
                6 -> { o.orderStatus = "completed"; o.mealPrepareStatus = "completed"; o.fulfillmentStatus = "completed" }
                7 -> { o.orderStatus = "delivering"; o.fulfillmentStatus = "delivering" }
                else -> throw ApiFailure(CODE_PARAM, "unknown action")
            }
            o.updateAt = System.currentTimeMillis()
            mapOf(
                "order_id" to o.orderId, "status" to o.status, "orderStatus" to o.orderStatus,
                "mealPrepareStatus" to o.mealPrepareStatus, "fulfillmentStatus" to o.fulfillmentStatus,
                "paidStatus" to if (o.paid >= o.total && o.bills.isNotEmpty()) "paid" else "unpaid",
            )
        }
        server.post("orderpin/order/b/v1/order/operate") { request ->
            DeliveryEndpoints.operate(server, request, request.string("order_id"), request.long("action")?.toInt()) ?: operate(request)
        }
        server.post("orderpin/order/b/v1/online_order/operate", operate)

        server.post("orderpin/order/b/v1/order/cancel") { request ->
            request.requireSession()
            val o = order(server, request, request.string("order_id"))
            checkGranter(server, o.shopId, request.string("granter_pin_code"), "cancel_order")
            if (o.status == "CANCELLED") throw ApiFailure(CODE_PARAM, "order already cancelled")
            if (o.bills.isNotEmpty()) {
                // Part-paid orders can't be cancelled; paid ones are refunded instead.
                throw ApiFailure(if (o.paid < o.total) CODE_ONGOING_MIX_PAID_NOT_SUPPORT_CANCEL else CODE_AA_ORDER_NOT_SUPPORT_CANCEL, "order can't be cancelled")
            }
            o.status = "CANCELLED"
            OrderEndpoints.state(server).orders[o.orderId]?.status = "CANCELLED"
            o.cancelReason = request.string("reason_message")?.takeIf { it.isNotBlank() } ?: request.string("reason_id")
            o.cancelBy = staffName(server, request)
            o.cancelAt = System.currentTimeMillis()
            o.updateAt = o.cancelAt!!
            OrderEndpoints.pushUpdate(server, o.shopId, o.orderId)
            mapOf("foodBackRecordId" to "fb-" + newId())
        }

        for (path in listOf("orderpin/order/b/v1/in_store_order/kitchen_receipt/print", "orderpin/order/b/v1/order/kitchen_receipt/print")) {
            server.post(path) { request ->
                request.requireSession()
                order(server, request, request.string("order_id"))
                state(server).kitchenPrints += request.body
                null
            }
        }

        // ---- third-party history ----

        server.post("orderpin/order/b/v1/online_order/history/list") { request ->
            request.requireSession()
            val shopId = request.shopId()
            val onlyThirdParty = request.bool("is_only_thirdparty") == true
            val platforms = request.strings("platforms")
            val keyword = request.string("keyword")?.trim().orEmpty()
            val statuses = request.strings("status")
            val method = request.string("delivery_method")
            val start = request.long("order_at_start")
            val end = request.long("order_at_end")
            val items = DeliveryEndpoints.state(server).orders.values.filter { (shop, o) ->
                val platform = o.str("platform") ?: "orderpin"
                shop == shopId &&
                    (if (onlyThirdParty) platform != "orderpin" else platforms.isEmpty() || platform in platforms || platform != "orderpin") &&
                    (keyword.isEmpty() || listOfNotNull(o.str("order_id"), o.str("meal_number")).any { it.contains(keyword, true) }) &&
                    (statuses.isEmpty() || o.str("status") in statuses) &&
                    (method.isNullOrEmpty() || o.str("delivery_method") == method) &&
                    inRange(o.getAsJsonObject("times")?.lng("order_at") ?: 0L, start, end)
            }.map { it.second }.sortedByDescending { it.getAsJsonObject("times")?.lng("order_at") ?: 0L }.map(::onlineItem)
            page(request, items)
        }

        // ---- transactions and tips ----

        server.post("orderpin/order/b/v1/transaction/list") { request ->
            request.requireSession()
            val shopId = request.shopId()
            val keyword = request.string("keyword")?.trim().orEmpty()
            val channel = request.string("pay_channel")
            val subChannel = request.string("pay_sub_channel")
            val userId = request.string("user_id")
            val status = request.string("status")
            val statusList = request.strings("status_list")
            val tipsStatus = request.string("tips_status")
            val edcType = request.string("edc_type")
            val start = request.long("start_time")
            val end = request.long("end_time")
            val list = transactions(server, shopId).filter { t ->
                val o = state(server).orders[t.orderId]
                (keyword.isEmpty() || listOfNotNull(t.id, t.orderId, t.billNumber, o?.tableNum, o?.pickUpCode).any { it.contains(keyword, true) }) &&
                    (channel.isNullOrEmpty() || t.payChannel == channel) &&
                    (subChannel.isNullOrEmpty() || t.paySubChannel == subChannel) &&
                    (userId.isNullOrEmpty() || t.userId == userId) &&
                    (status.isNullOrEmpty() || t.status == status) &&
                    (statusList.isEmpty() || t.status in statusList) &&
                    (tipsStatus.isNullOrEmpty() || (tipsStatus == "entered") == t.tipsEntered) &&
                    (edcType.isNullOrEmpty() || t.edcType == edcType) &&
                    inRange(t.createAt, start, end)
            }
            val sorted = if (request.string("sort") == "asc") list.sortedBy { it.createAt } else list.sortedByDescending { it.createAt }
            page(request, sorted.map { transactionItem(server, it) })
        }

        server.post("orderpin/order/b/v1/transaction/detail") { request ->
            request.requireSession()
            transactionDetail(server, transaction(server, request.shopId(), request.string("transaction_id")))
        }

        // tip adjust of one payment (order detail "enter tips" and the transaction list)
        server.post("checkout/v1/tips/enter") { request ->
            request.requireSession()
            val t = transaction(server, request.shopId(), request.string("bill_transaction_id") ?: request.string("transaction_id"))
            val amount = request.long("amount") ?: request.long("tips_amount") ?: throw ApiFailure(CODE_PARAM, "amount missing")
            when {
                amount < 0 -> throw ApiFailure(CODE_PARAM, "amount must not be negative")
                t.status == "voided" || t.status == "refunded" || t.refundedAmount > 0 ->
                    throw ApiFailure(CODE_TIPS_NOT_ALLOWED, "tips can't be entered on a refunded payment")
                t.isShiftEnd -> throw ApiFailure(CODE_TIPS_NOT_ALLOWED, "the shift of this payment has ended")
                t.payChannel in setOf("gift_card", "points", "balance", "coupon") ->
                    throw ApiFailure(CODE_TIPS_NOT_ALLOWED, "this payment method takes no tips")
            }
            t.tips = amount
            t.tipsEntered = true
            if (t.status == "auth") t.status = "captured"
            state(server).orders[t.orderId]?.updateAt = System.currentTimeMillis()
            null
        }

        // ---- receipts ----

        server.post("checkout/v1/receipt/email") { request ->
            request.requireSession()
            val email = request.string("email").orEmpty()
            if (!email.contains('@')) throw ApiFailure(CODE_PARAM, "invalid email")
            order(server, request, request.string("order_id"))
            state(server).receipts += request.body.deepCopy().apply { addProperty("kind", "email") }
            null
        }
        server.post("checkout/v1/receipt/sms") { request ->
            request.requireSession()
            val shopId = request.shopId()
            if (state(server).smsDisabled[shopId] == true) throw ApiFailure(CODE_SMS_DISABLED, "sms receipts are off")
            val phone = request.string("customer_phone") ?: request.string("phone_number")
            if (phone.isNullOrBlank()) throw ApiFailure(CODE_PARAM, "phone missing")
            order(server, request, request.string("order_id"))
            state(server).receipts += request.body.deepCopy().apply { addProperty("kind", "sms") }
            null
        }
    }
}
