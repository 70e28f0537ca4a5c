// Stand-in endpoints of the backend's shift, settlement, tips, attendance, cash drawer and mall
// upload services (api.ChangeScheduleApi and api.CashBoxApi of the app), part of the backend
// stand-in (BackendServer.kt). Everything is kept in ShiftState per shop: shifts opened and ended
// through the app, cash drawer operations, clock-ins, and the card transactions a test adds with
// addTransaction (the terminals' sales the batch settles). Staff and their PINs are LoginEndpoints'.
package backend

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList

class ShiftRec(
    val id: String,
    val shopId: String,
    val creatorId: String,
    val creator: String,
    val startTime: Long,
    val startCash: Long,
    var endTime: Long? = null,
    var actualEndCash: Long = 0,
    var settlementId: String? = null,
)

class CashOpRec(
    val id: String,
    val shopId: String,
    val type: String,
    val amount: Long,
    val notes: String,
    val operatorId: String,
    val operatorName: String,
    val time: Long,
)

class PunchRec(val userId: String, val shopId: String, val roleId: String?, val roleName: String?, val inTime: Long, var outTime: Long? = null)

/** A card transaction taken by a terminal ([deviceId]); tips are entered later. */
class CardTransaction(
    val id: String,
    val shopId: String,
    val deviceId: String,
    val deviceName: String,
    val amount: Long,
    val staffId: String,
    val staffName: String,
    val tableNum: String? = null,
    val time: Long = System.currentTimeMillis(),
    var tips: Long? = null,
    var tipsMethod: String? = null,
    var settled: Boolean = false,
    var settleError: String? = null,
)

class SettleRecord(val shopId: String, val fields: JsonObject, val time: Long)

class UploadRecord(val id: String, val shopId: String, val fileUrl: String, val time: Long, var status: String)

class ShiftState {
    val shifts = CopyOnWriteArrayList<ShiftRec>()
    val cashOps = CopyOnWriteArrayList<CashOpRec>()
    val punches = CopyOnWriteArrayList<PunchRec>()
    val transactions = CopyOnWriteArrayList<CardTransaction>()
    val settleRecords = CopyOnWriteArrayList<SettleRecord>()
    val uploads = CopyOnWriteArrayList<UploadRecord>()
    val payInOptions = java.util.concurrent.ConcurrentHashMap<String, JsonArray>()
    val payOutOptions = java.util.concurrent.ConcurrentHashMap<String, JsonArray>()
    /** Settlements done: shop → end time of the last one. */
    val lastSettlement = java.util.concurrent.ConcurrentHashMap<String, Long>()
}

object ShiftEndpoints : Endpoints {

    // The backend's failure codes (ChangeScheduleRepository / CashBoxRepository map them)
    const val CODE_HAD_CURRENT_SHIFT = 28002
    const val CODE_SHIFT_ALREADY_ENDED = 28003
    const val CODE_SHIFT_NOT_OPEN = 28008
    const val CODE_SHIFT_NOT_CLOSE = 28009
    const val CODE_CLOCK_CONFLICT = 15020
    const val CODE_CLOCK_NO_ROLE = 15022
    const val CODE_CLOCK_DUPLICATE = 15023
    const val CODE_PIN_NOT_SET = 15024
    const val CODE_PIN_INVALID = 2011
    const val CODE_CLOUD_PRINT_NOT_BIND = 27005

    fun state(server: BackendServer) = server.state.part(ShiftState::class.java) { ShiftState() }

    /** A card sale on terminal [deviceId], waiting for its batch settlement. */
    fun addTransaction(server: BackendServer, transaction: CardTransaction) {
        state(server).transactions += transaction
    }

    /** The shop's pay-in / pay-out reasons, e.g. listOf("Float", "Change"). */
    fun setCashOptions(server: BackendServer, shopId: String, payIn: List<String>, payOut: List<String>) {
        fun list(names: List<String>) = JsonArray().apply {
            names.forEachIndexed { i, n -> add(JsonObject().apply { addProperty("id", "$i"); addProperty("name", n) }) }
        }
        state(server).payInOptions[shopId] = list(payIn)
        state(server).payOutOptions[shopId] = list(payOut)
    }

    private fun newId() = UUID.randomUUID().toString().replace("-", "").take(16)

    private fun BackendRequest.long(name: String): Long? =
        body.get(name)?.takeIf { !it.isJsonNull }?.let { runCatching { it.asLong }.getOrNull() } ?: query[name]?.toLongOrNull()

    private fun BackendRequest.bool(name: String): Boolean =
        body.get(name)?.takeIf { !it.isJsonNull }?.let { runCatching { it.asBoolean }.getOrNull() } ?: false

    private fun BackendRequest.shopId(): String = string("shop_id")?.takeIf { it.isNotEmpty() } ?: requireSession().shopId

    private fun BackendRequest.stringList(name: String): List<String> =
        body.get(name)?.takeIf { it.isJsonArray }?.asJsonArray?.map { it.asString } ?: emptyList()

    private fun user(server: BackendServer, userId: String): UserRecord? = LoginEndpoints.state(server).users[userId]

    private fun page(request: BackendRequest, items: List<Any>): Map<String, Any> {
        val num = (request.long("page_num") ?: 1L).toInt().coerceAtLeast(1)
        val size = (request.long("page_size") ?: 20L).toInt().coerceAtLeast(1)
        return mapOf("total" to items.size, "items" to items.drop((num - 1) * size).take(size))
    }

    // ---- shift info ----

    private fun cashSummary(state: ShiftState, shift: ShiftRec): Map<String, Any?> {
        val end = shift.endTime ?: Long.MAX_VALUE
        val ops = state.cashOps.filter { it.shopId == shift.shopId && it.time in shift.startTime..end }
        val payIn = ops.filter { it.type == "pay_in" }.sumOf { it.amount }
        val payOut = ops.filter { it.type == "pay_out" }.sumOf { it.amount }
        val expected = shift.startCash + payIn - payOut
        val over = if (shift.endTime != null && shift.actualEndCash > expected) shift.actualEndCash - expected else 0L
        val short = if (shift.endTime != null && shift.actualEndCash < expected) expected - shift.actualEndCash else 0L
        return mapOf(
            "startCash" to shift.startCash, "orderIncome" to 0L, "payIn" to payIn, "payOut" to payOut,
            "refundAmount" to 0L, "expectedCash" to expected, "actualEndCash" to shift.actualEndCash,
            "overCash" to over, "shortCash" to short,
        )
    }

    private fun shiftInfo(state: ShiftState, shift: ShiftRec): Map<String, Any?> {
        val end = shift.endTime ?: System.currentTimeMillis()
        val sales = state.transactions.filter { it.shopId == shift.shopId && it.staffId == shift.creatorId && it.time in shift.startTime..end }
        val total = sales.sumOf { it.amount }
        val tips = sales.mapNotNull { it.tips }
        val cashTips = sales.filter { it.tipsMethod == "cash" }.mapNotNull { it.tips }
        return mapOf(
            "id" to shift.id, "creator" to shift.creator, "creatorId" to shift.creatorId,
            "startTime" to shift.startTime, "endTime" to shift.endTime, "shiftDuration" to end - shift.startTime,
            "is_end" to (shift.endTime != null),
            "summary" to mapOf("netSales" to total, "sub_total" to total, "dishes_total_excl_tax" to total),
            "tips" to mapOf(
                "tips_total" to tips.sum(), "tipsCount" to tips.size,
                "cash_tips" to cashTips.sum(), "cashTipsCount" to cashTips.size,
                "non_cash_tips" to tips.sum() - cashTips.sum(), "nonCashTipsCount" to tips.size - cashTips.size,
                "un_record_orders" to sales.count { it.tips == null }.toLong(),
                "tips_items" to sales.filter { it.tips != null }.map {
                    mapOf(
                        "item" to mapOf("checkout_record_id" to it.id, "table_num" to it.tableNum, "amount" to it.amount, "checkout_time" to it.time),
                        "amount" to it.tips, "checkout_record_id" to it.id, "payment_method" to it.tipsMethod,
                    )
                },
            ),
            "cashDrawerSummary" to cashSummary(state, shift),
            "payAmountInfo" to sales.groupBy { it.deviceName }.map { (name, list) ->
                mapOf("payChannel" to name, "amount" to list.sumOf { it.amount }, "count" to list.size)
            },
        )
    }

    private fun openShift(state: ShiftState, shopId: String, userId: String): ShiftRec? =
        state.shifts.firstOrNull { it.shopId == shopId && it.creatorId == userId && it.endTime == null }

    // ---- attendance ----

    private fun attendanceStatus(server: BackendServer, shopId: String, userId: String): Map<String, Any?> {
        val u = user(server, userId)
        val open = state(server).punches.lastOrNull { it.userId == userId && it.shopId == shopId && it.outTime == null }
        val roles = listOfNotNull(u?.role?.let { mapOf("id" to it, "name" to it) })
        return mapOf(
            "user_id" to userId, "nickname" to u?.nickname, "account" to u?.account,
            "attendance_status" to if (open != null) "at_work" else "off_work",
            "allow_punch_in" to (open == null), "allow_punch_out" to (open != null),
            "punch_in_time" to open?.inTime, "current_time" to System.currentTimeMillis(),
            "selective_roles" to roles,
            "external" to mapOf(
                "user_id" to userId, "user_name" to u?.nickname, "selective_roles" to roles,
                "selected_role" to open?.roleId?.let { mapOf("id" to it, "name" to open.roleName) },
            ),
        )
    }

    private fun punch(server: BackendServer, request: BackendRequest, isIn: Boolean): Map<String, Any?> {
        val shopId = request.shopId()
        val pin = request.string("pin_code").orEmpty()
        val staffId = request.string("punch_staff_id")?.takeIf { it.isNotEmpty() } ?: request.requireSession().userId
        val u = user(server, staffId)
        if (u?.pinCode.isNullOrEmpty()) throw ApiFailure(CODE_PIN_NOT_SET, "pin not set")
        if (u!!.pinCode != pin) throw ApiFailure(CODE_PIN_INVALID, "pin invalid")
        val time = request.long("punch_time") ?: System.currentTimeMillis()
        val punches = state(server).punches
        val open = punches.lastOrNull { it.userId == staffId && it.shopId == shopId && it.outTime == null }
        if (isIn) {
            if (open != null) throw ApiFailure(CODE_CLOCK_DUPLICATE, "already clocked in")
            val roleId = request.string("punch_role_id")
            val external = request.body.get("external")?.takeIf { it.isJsonObject }?.asJsonObject
            punches += PunchRec(staffId, shopId, roleId, external?.get("role_name")?.asString, time)
        } else {
            if (open == null) throw ApiFailure(CODE_CLOCK_DUPLICATE, "not clocked in")
            if (time < open.inTime) throw ApiFailure(CODE_CLOCK_CONFLICT, "conflicting time")
            open.outTime = time
        }
        return mapOf("punch_time" to time)
    }

    // ---- settlement ----

    private fun pendingShifts(state: ShiftState, shopId: String) = state.shifts.filter { it.shopId == shopId && it.settlementId == null }

    private fun settlementDetail(state: ShiftState, shopId: String): Map<String, Any?> {
        val shifts = pendingShifts(state, shopId)
        val start = state.lastSettlement[shopId] ?: shifts.minOfOrNull { it.startTime }
        val sales = state.transactions.filter { it.shopId == shopId && (start == null || it.time >= start) }
        val total = sales.sumOf { it.amount }
        return mapOf(
            "times" to mapOf("start_time" to start, "end_time" to System.currentTimeMillis()),
            "duration" to (start?.let { System.currentTimeMillis() - it } ?: 0L),
            "quantity_summary" to mapOf("shift_total" to shifts.size, "shift_person_total" to shifts.map { it.creatorId }.distinct().size),
            "amount_summary" to mapOf("in_store_total" to total, "revenue_total" to total, "online_total" to 0L),
            "shift_list" to shifts.map { shiftInfo(state, it) },
        )
    }

    private fun transactionRow(t: CardTransaction): Map<String, Any?> = mapOf(
        "id" to t.id, "table_num" to t.tableNum, "device_id" to t.deviceId, "device_name" to t.deviceName,
        "status" to "paid", "is_settled" to t.settled, "amount" to t.amount, "checkout_time" to t.time,
        "tips" to t.tips?.let { mapOf("amount" to it, "payment_method" to t.tipsMethod) }, "error_message" to t.settleError,
    )

    /** Settles the unsettled transactions of [devices] (all when empty); one result per terminal. */
    private fun settleDevices(state: ShiftState, shopId: String, devices: List<String>): List<Map<String, Any?>> {
        val open = state.transactions.filter { it.shopId == shopId && !it.settled && (devices.isEmpty() || it.deviceId in devices) }
        return open.groupBy { it.deviceId }.map { (device, list) ->
            list.forEach { it.settled = true }
            mapOf(
                "deviceId" to device, "name" to list.first().deviceName, "settleCount" to list.size,
                "settleAmount" to list.sumOf { it.amount }, "settleStatus" to "success",
            )
        }
    }

    private fun JsonObject.toMap(): Map<String, Any?> = entrySet().associate { (k, v) -> k to v.toPlain() }

    private fun JsonElement.toPlain(): Any? = when {
        isJsonNull -> null
        isJsonPrimitive -> asJsonPrimitive.let { if (it.isNumber) it.asLong else if (it.isBoolean) it.asBoolean else it.asString }
        isJsonArray -> asJsonArray.map { it.toPlain() }
        else -> asJsonObject.toMap()
    }

    override fun register(server: BackendServer) {
        val p = "orderpin/merchant_operation/v1"

        server.post("$p/attendance/status") { r ->
            val userId = r.string("user_id")?.takeIf { it.isNotEmpty() } ?: r.requireSession().userId
            attendanceStatus(server, r.shopId(), userId)
        }
        server.get("$p/attendance/server_time") { r ->
            r.requireSession()
            mapOf("current_time" to System.currentTimeMillis())
        }
        server.post("$p/attendance/punch_in") { r -> punch(server, r, true) }
        server.post("$p/attendance/punch_out") { r -> punch(server, r, false) }
        server.post("$p/attendance/staff/list") { r ->
            val shopId = r.shopId()
            val keyword = r.string("keyword").orEmpty()
            val staff = LoginEndpoints.state(server).users.values
                .filter { it.shopId == shopId && (keyword.isEmpty() || it.nickname.contains(keyword, true)) }
                .sortedBy { it.nickname }
                .map { u ->
                    val last = state(server).punches.lastOrNull { it.userId == u.userId && it.shopId == shopId }
                    mapOf(
                        "user_id" to u.userId, "nickname" to u.nickname, "role_name" to (last?.roleName ?: u.role),
                        "attendance_status" to if (last != null && last.outTime == null) "at_work" else "off_work",
                        "punch_in_time" to last?.inTime, "punch_out_time" to last?.outTime,
                        "shift_duration" to last?.let { ((it.outTime ?: System.currentTimeMillis()) - it.inTime) / 1000 },
                    )
                }
            page(r, staff)
        }

        server.post("$p/shift/current") { r ->
            val session = r.requireSession()
            val shopId = r.shopId()
            val all = r.bool("is_query_all_user_shift")
            val state = state(server)
            val open = state.shifts.filter { it.shopId == shopId && it.endTime == null && (all || it.creatorId == session.userId) }
            mapOf("shiftFeatureStatus" to "activated", "items" to open.map { shiftInfo(state, it) })
        }
        server.get("$p/shift/on_going/{shop_id}") { r ->
            val session = r.requireSession()
            mapOf(
                "shiftFeatureStatus" to "activated",
                "haveOnGoingShift" to (openShift(state(server), r.pathParams["shop_id"].orEmpty(), session.userId) != null),
            )
        }
        server.post("$p/shift/start") { r ->
            val session = r.requireSession()
            val shopId = r.shopId()
            val state = state(server)
            if (openShift(state, shopId, session.userId) != null) throw ApiFailure(CODE_HAD_CURRENT_SHIFT, "shift already started")
            val u = user(server, session.userId)
            val shift = ShiftRec(newId(), shopId, session.userId, u?.nickname ?: session.userId, System.currentTimeMillis(), r.long("start_cash") ?: 0L)
            state.shifts += shift
            var punchResult: Map<String, Any?>? = null
            if (r.bool("is_punch_in")) {
                val punchIn = r.body.get("punch_in")?.takeIf { it.isJsonObject }?.asJsonObject
                val open = state.punches.lastOrNull { it.userId == session.userId && it.shopId == shopId && it.outTime == null }
                punchResult = if (open != null) {
                    mapOf("is_success" to false, "punch_time" to 0L, "error_code" to CODE_CLOCK_DUPLICATE)
                } else {
                    val external = punchIn?.get("external")?.takeIf { it.isJsonObject }?.asJsonObject
                    state.punches += PunchRec(session.userId, shopId, punchIn?.get("punch_role_id")?.asString, external?.get("role_name")?.asString, shift.startTime)
                    mapOf("is_success" to true, "punch_time" to shift.startTime)
                }
            }
            mapOf("id" to shift.id, "punch" to punchResult)
        }
        server.post("$p/shift/end") { r ->
            r.requireSession()
            val state = state(server)
            val shift = state.shifts.firstOrNull { it.id == r.string("shift_id") } ?: throw ApiFailure(404, "no such shift")
            if (shift.endTime != null) throw ApiFailure(CODE_SHIFT_ALREADY_ENDED, "shift already ended")
            shift.actualEndCash = r.long("actual_end_cash") ?: 0L
            shift.endTime = System.currentTimeMillis()
            mapOf("id" to shift.id)
        }
        server.get("$p/shift/print_detail/{shift_id}") { r ->
            r.requireSession()
            val state = state(server)
            val shift = state.shifts.firstOrNull { it.id == r.pathParams["shift_id"] } ?: throw ApiFailure(404, "no such shift")
            mapOf("shift_info" to shiftInfo(state, shift))
        }
        // No cloud printer is bound to a shop of the stand-in.
        server.post("orderpin/merchant_operation/v2/shift/cloud_print") { r ->
            r.requireSession(); throw ApiFailure(CODE_CLOUD_PRINT_NOT_BIND, "cloud printer not bound")
        }
        server.post("$p/shift_settlement/cloud_print") { r ->
            r.requireSession(); throw ApiFailure(CODE_CLOUD_PRINT_NOT_BIND, "cloud printer not bound")
        }
        // The stand-in keeps no dish data: sold products, categories, discounts and top-ups are empty.
        for (list in listOf("shift/dishes/list", "shift/category/list", "shift/discount/list", "shift/top_up/list", "shift_settlement/sold_dishes/list")) {
            server.post("$p/$list") { r -> r.requireSession(); page(r, emptyList()) }
        }
        server.post("$p/shift/money_operate/list") { r ->
            val shopId = r.shopId()
            val type = r.string("status").orEmpty()
            val from = r.long("start_time") ?: 0L
            val to = r.long("end_time")?.takeIf { it > 0 } ?: Long.MAX_VALUE
            page(r, state(server).cashOps.filter { it.shopId == shopId && (type.isEmpty() || it.type == type) && it.time in from..to }.map {
                mapOf("operation_type" to it.type, "amount" to it.amount, "notes" to it.notes, "operator_name" to it.operatorName, "create_time" to it.time)
            })
        }
        server.post("$p/shift/pax_checkout/list") { r ->
            val shopId = r.shopId()
            page(r, state(server).transactions.filter { it.shopId == shopId }.map {
                mapOf("table_num" to it.tableNum, "tips_amount" to (it.tips ?: 0L), "total" to it.amount + (it.tips ?: 0L))
            })
        }
        server.post("$p/shift/tips/list") { r ->
            val shopId = r.shopId()
            page(r, state(server).transactions.filter { it.shopId == shopId && it.tips != null }.map {
                mapOf("table_num" to it.tableNum, "amount" to it.tips, "payment_method" to it.tipsMethod, "staff_name" to it.staffName, "create_time" to it.time)
            })
        }
        server.post("$p/shift/tips/un_enter/list") { r ->
            val shopId = r.shopId()
            val from = r.long("start_time") ?: 0L
            val to = r.long("end_time")?.takeIf { it > 0 } ?: Long.MAX_VALUE
            val rows = state(server).transactions.filter { it.shopId == shopId && it.time in from..to }
            mapOf("staffs" to rows.groupBy { it.staffId }.map { (staffId, list) ->
                mapOf("staff_id" to staffId, "staff_name" to list.first().staffName, "items" to list.map {
                    mapOf(
                        "checkout_record_id" to it.id, "table_num" to it.tableNum, "amount" to it.amount, "checkout_time" to it.time,
                        "enter_status" to (it.tips != null), "can_modify" to !it.settled, "is_settled" to it.settled,
                        "tips" to it.tips?.let { tips -> mapOf("amount" to tips, "payment_method" to it.tipsMethod) },
                    )
                })
            })
        }
        server.post("$p/shift/tips/enter") { r ->
            r.requireSession()
            val transactions = state(server).transactions
            r.body.get("tips")?.takeIf { it.isJsonArray }?.asJsonArray?.forEach { e ->
                val o = e.asJsonObject
                transactions.firstOrNull { it.id == o.get("checkout_record_id")?.asString }?.let {
                    it.tips = o.get("amount")?.asLong
                    it.tipsMethod = o.get("sub_payment_method")?.asString ?: o.get("payment_method")?.asString
                }
            }
            mapOf("success" to true)
        }

        server.post("$p/shift_settlement/settle") { r ->
            r.requireSession()
            val shopId = r.shopId()
            val state = state(server)
            val pending = pendingShifts(state, shopId)
            if (pending.any { it.endTime == null }) throw ApiFailure(CODE_SHIFT_NOT_CLOSE, "shift not closed")
            val id = newId()
            pending.forEach { it.settlementId = id }
            state.lastSettlement[shopId] = System.currentTimeMillis()
            // A shop that sends its business data to a mall gets the day's export file with it.
            val upload = server.state.part(ShopSettingsState::class.java) { ShopSettingsState() }
                .documents[ShopEndpoints.OPERATE_SETTING]?.get(shopId)?.getAsJsonObject("upload_business_data_setting")
            if (upload?.get("is_upload_business_data")?.asBoolean == true) {
                val recordId = newId()
                val file = "${server.baseUrl}files/business_data/$recordId.txt"
                state.uploads += UploadRecord(recordId, shopId, file, System.currentTimeMillis(), "pending")
                mapOf("id" to id, "business_data_file_url" to file, "business_data_upload_record_id" to recordId)
            } else {
                mapOf("id" to id)
            }
        }
        server.post("$p/shift_settlement/detail") { r -> r.requireSession(); settlementDetail(state(server), r.shopId()) }

        server.post("$p/transaction/un_settled/list") { r ->
            val shopId = r.shopId()
            val device = r.string("device_id")
            val open = state(server).transactions.filter { it.shopId == shopId && !it.settled && (device == null || it.deviceId == device) }
            mapOf(
                "items" to open.map { transactionRow(it) },
                "deviceItems" to open.groupBy { it.deviceId }.map { (id, list) ->
                    mapOf("deviceId" to id, "deviceName" to list.first().deviceName, "transactionAmount" to list.sumOf { it.amount }, "transactionCount" to list.size.toString())
                },
                "paying_order_count" to 0, "all_transaction_count" to open.size, "all_transaction_amount" to open.sumOf { it.amount },
            )
        }
        server.post("$p/transaction/settled/list") { r ->
            val shopId = r.shopId()
            page(r, state(server).transactions.filter { it.shopId == shopId && it.settled }.sortedByDescending { it.time }.map { transactionRow(it) })
        }
        server.post("$p/transaction/dejavoo/settle") { r ->
            r.requireSession(); mapOf("items" to settleDevices(state(server), r.shopId(), r.stringList("device_id_list")))
        }
        server.post("$p/transaction/server/settle") { r ->
            r.requireSession(); mapOf("items" to settleDevices(state(server), r.shopId(), r.stringList("device_id_list")))
        }
        server.get("$p/transaction/wyndme/settle/{shop_id}") { r ->
            r.requireSession(); settleDevices(state(server), r.pathParams["shop_id"].orEmpty(), emptyList()); mapOf("success" to true)
        }
        server.post("$p/transaction/settle/record") { r ->
            r.requireSession()
            val shopId = r.shopId()
            val state = state(server)
            r.body.get("items")?.takeIf { it.isJsonArray }?.asJsonArray?.forEach { e ->
                val o = e.asJsonObject
                state.settleRecords += SettleRecord(shopId, o, System.currentTimeMillis())
                // A terminal's own batch succeeded: its transactions are settled.
                if (o.get("status")?.asString == "success") {
                    o.get("settle_id")?.takeIf { !it.isJsonNull }?.asString?.let { settleDevices(state, shopId, listOf(it)) }
                }
            }
            mapOf("success" to true)
        }
        server.post("$p/transaction/settle/record/list") { r ->
            val shopId = r.shopId()
            val platform = r.string("platform").orEmpty()
            page(r, state(server).settleRecords
                .filter { it.shopId == shopId && (platform.isEmpty() || it.fields.get("payment_channel")?.asString == platform) }
                .sortedByDescending { it.time }
                .map {
                    val f = it.fields.toMap()
                    mapOf(
                        "platform" to f["payment_channel"], "terminalType" to f["settle_brand"], "status" to f["status"],
                        "amount" to (f["settle_total"] ?: 0L), "quantity" to 0L, "deviceId" to f["settle_id"],
                        "deviceName" to f["settle_terminal_name"], "createAt" to it.time, "remark" to f["failure_reason"],
                        "settlementMethod" to f["settle_behavior"],
                    )
                })
        }

        // Mall (business data) export: the server makes a file per request; the app sends it over SFTP.
        server.post("$p/business_data/upload") { r ->
            r.requireSession()
            val shopId = r.shopId()
            val id = r.string("id")?.takeIf { it.isNotEmpty() } ?: newId()
            state(server).uploads.removeIf { it.id == id }
            state(server).uploads += UploadRecord(id, shopId, "${server.baseUrl}files/business_data/$id.txt", System.currentTimeMillis(), "pending")
            mapOf("id" to id)
        }
        server.post("$p/business_data/hourly_gto/export") { r ->
            r.requireSession()
            val id = newId()
            state(server).uploads += UploadRecord(id, r.shopId(), "${server.baseUrl}files/business_data/$id.txt", System.currentTimeMillis(), "pending")
            mapOf("id" to id)
        }
        server.post("$p/business_data/record/list") { r ->
            val shopId = r.shopId()
            page(r, state(server).uploads.filter { it.shopId == shopId }.sortedByDescending { it.time }.map {
                mapOf("id" to it.id, "file_name" to it.fileUrl.substringAfterLast('/'), "file_url" to it.fileUrl, "create_time" to it.time,
                    "upload_info" to mapOf("status" to it.status, "upload_method" to "ftp"))
            })
        }
        server.post("$p/business_data/record/update") { r ->
            r.requireSession()
            val record = state(server).uploads.firstOrNull { it.id == r.string("id") } ?: throw ApiFailure(404, "no such record")
            record.status = r.string("upload_status") ?: record.status
            mapOf("id" to record.id)
        }
        // The export file itself (what FileUploader fetches before the SFTP put).
        server.get("files/business_data/{name}") { r ->
            val id = r.pathParams["name"].orEmpty().removeSuffix(".txt")
            val record = state(server).uploads.firstOrNull { it.id == id } ?: throw ApiFailure(404, "no such file")
            val sales = state(server).transactions.filter { it.shopId == record.shopId }
            mapOf("shop_id" to record.shopId, "count" to sales.size, "amount" to sales.sumOf { it.amount })
        }

        // ---- cash drawer (api.CashBoxApi) ----
        server.get("$p/cash_drawer/operation_setting/{shop_id}") { r ->
            r.requireSession()
            val shopId = r.pathParams["shop_id"].orEmpty()
            mapOf("pay_in_option_list" to (state(server).payInOptions[shopId] ?: JsonArray()),
                "pay_out_option_list" to (state(server).payOutOptions[shopId] ?: JsonArray()))
        }
        server.post("$p/cash_drawer/operation_setting/update") { r ->
            r.requireSession()
            val shopId = r.shopId()
            r.body.get("pay_in_option_list")?.takeIf { it.isJsonArray }?.let { state(server).payInOptions[shopId] = it.asJsonArray }
            r.body.get("pay_out_option_list")?.takeIf { it.isJsonArray }?.let { state(server).payOutOptions[shopId] = it.asJsonArray }
            mapOf("success" to true)
        }
        server.get("$p/cash_drawer/clerks/{shop_id}") { r ->
            r.requireSession()
            val shopId = r.pathParams["shop_id"].orEmpty()
            mapOf("items" to LoginEndpoints.state(server).users.values.filter { it.shopId == shopId }.map {
                mapOf("user_id" to it.userId, "nickname" to it.nickname)
            })
        }
        server.post("$p/cash_drawer/open") { r ->
            val session = r.requireSession()
            val u = user(server, session.userId)
            state(server).cashOps += CashOpRec(newId(), r.shopId(), "open", 0L, "", session.userId, u?.nickname ?: session.userId, System.currentTimeMillis())
            mapOf("success" to true)
        }
        server.post("$p/cash_drawer/operation") { r ->
            val session = r.requireSession()
            val shopId = r.shopId()
            val state = state(server)
            if (state.shifts.none { it.shopId == shopId && it.endTime == null }) throw ApiFailure(CODE_SHIFT_NOT_OPEN, "shift not open")
            val u = user(server, session.userId)
            state.cashOps += CashOpRec(
                newId(), shopId, r.string("operation_type").orEmpty(), r.long("amount") ?: 0L, r.string("notes").orEmpty(),
                session.userId, u?.nickname ?: session.userId, System.currentTimeMillis(),
            )
            mapOf("success" to true)
        }
        server.post("$p/cash_drawer/record/list") { r ->
            val shopId = r.shopId()
            val from = r.long("start_time") ?: 0L
            val to = r.long("end_time") ?: Long.MAX_VALUE
            val ops = state(server).cashOps.filter { it.shopId == shopId && it.time in from..to }.sortedByDescending { it.time }
            val paged = page(r, ops.map {
                mapOf("id" to it.id, "operation_type" to it.type, "amount" to it.amount, "notes" to it.notes,
                    "operator_id" to it.operatorId, "operator_name" to it.operatorName, "create_time" to it.time)
            })
            paged + mapOf(
                "pay_in_total" to ops.filter { it.type == "pay_in" }.sumOf { it.amount },
                "pay_out_total" to ops.filter { it.type == "pay_out" }.sumOf { it.amount },
            )
        }
    }
}
