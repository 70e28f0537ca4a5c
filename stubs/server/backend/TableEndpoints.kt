// Stand-in endpoints of the backend's table and bar tab services (api.TableApi and
// api.BarTabApiService of the app), part of the backend stand-in (BackendServer.kt).
// Kept in TableState per shop: table groups, tables (QR codes, their place on the floor plan), other
// floor-plan items, bar tabs with their card pre-authorisations, and the shop's bar tab setting. A test
// sets the shop up with addGroup / addTable / setBarTabSetting. A table's orders are the order service's
// open orders placed there (OrderEndpoints, putOrderOnTable); its status, diners and amounts are theirs.
package backend

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

class TableGroupRec(val id: String, val shopId: String, var name: String)

class TableCodeRec(val code: String, val type: String, val tableId: String)

class TableRec(
    val id: String,
    val shopId: String,
    var groupId: String,
    var tableNum: String,
    /** Without orders: "empty", or "to_pay" for a table left in use (with orders, see TableEndpoints.status) */
    var status: String = "empty",
    var employeeId: String? = null,
    var employeeName: String? = null,
    val codes: CopyOnWriteArrayList<TableCodeRec> = CopyOnWriteArrayList(),
    /** The place on the floor plan: x, y, width, height (rect) */
    var rect: IntArray? = null,
    var seatCount: Int? = null,
)

class NonTableItemRec(val id: String, val shopId: String, val groupId: String, val name: String, val rect: IntArray)

class PreAuthRec(
    val id: String,
    val paymentRecordId: String,
    var amount: Long,
    var status: String,
    val payChannel: String,
    val deviceId: String?,
)

class BarTabRec(
    val id: String,
    val shopId: String,
    var name: String,
    val staffId: String?,
    val createAt: Long = System.currentTimeMillis(),
    /** "open", "closed" */
    var status: String = "open",
    var orderId: String? = null,
    val preAuths: CopyOnWriteArrayList<PreAuthRec> = CopyOnWriteArrayList(),
)

class BarTabSettingRec(
    var isOpen: Boolean,
    var isOpenPreAuth: Boolean,
    var preAuthPaymentMethod: String?,
    var defaultAuthAmount: Long? = null,
)

class TableState {
    val groups = CopyOnWriteArrayList<TableGroupRec>()
    val tables = CopyOnWriteArrayList<TableRec>()
    val nonTableItems = CopyOnWriteArrayList<NonTableItemRec>()
    val barTabs = CopyOnWriteArrayList<BarTabRec>()
    val barTabSettings = ConcurrentHashMap<String, BarTabSettingRec>()
    /**
     * Set by a test: the backend answers a pre-authorisation ("auth") later, as for a terminal that reports back: the
     * operation answers is_operate_async with an offline payment waiting in CheckoutEndpoints (which the app polls
     * and CheckoutEndpoints.completeOfflinePay ends with a decline) and adds no pre-authorisation to the tab.
     */
    @Volatile var authLater = false
}

object TableEndpoints : Endpoints {

    // The backend's failure codes (TableRepository / BarTabRepository map them)
    const val CODE_CODE_LIMIT = 12303
    const val CODE_BAR_TAB_EXIST = 12031
    const val CODE_BAR_TAB_HAS_ORDER = 12024
    const val CODE_BAR_TAB_CLOSED = 28011
    const val CODE_NOT_FOUND = 12001

    /** How many temporary QR codes a table may hold at once. */
    const val MAX_TEMPORARY_CODES = 5

    fun state(server: BackendServer) = server.state.part(TableState::class.java) { TableState() }

    private fun newId() = UUID.randomUUID().toString().replace("-", "").take(16)

    /** Adds a table group (area) to [shopId]; returns its id. */
    fun addGroup(server: BackendServer, shopId: String, name: String, id: String = newId()): String {
        state(server).groups += TableGroupRec(id, shopId, name)
        return id
    }

    /** Adds a table to group [groupId]; [rect] places it on the floor plan (x, y, width, height). */
    fun addTable(
        server: BackendServer,
        shopId: String,
        groupId: String,
        tableNum: String,
        id: String = newId(),
        rect: IntArray? = null,
        seatCount: Int? = null,
    ): String {
        state(server).tables += TableRec(id, shopId, groupId, tableNum, rect = rect, seatCount = seatCount)
        return id
    }

    /** Adds an item of the floor plan that is not a table (a wall, the bar counter …). */
    fun addNonTableItem(server: BackendServer, shopId: String, groupId: String, name: String, rect: IntArray) {
        state(server).nonTableItems += NonTableItemRec(newId(), shopId, groupId, name, rect)
    }

    /** Puts the order service's order [orderId] at table [tableId] (moves it there; null: it leaves its table). */
    fun putOrderOnTable(server: BackendServer, tableId: String?, orderId: String) {
        val order = OrderEndpoints.state(server).orders[orderId] ?: return
        order.tableId = tableId
        order.tableNum = state(server).tables.firstOrNull { it.id == tableId }?.tableNum
    }

    /** The open orders at [table], oldest first. */
    private fun orders(server: BackendServer, table: TableRec): List<TakenOrder> =
        OrderEndpoints.state(server).orders.values.filter { it.tableId == table.id && it.status == "UNPAID" }.sortedBy { it.createAt }

    /** "to_confirm" while a round of its orders waits for the cashier, "to_pay" with orders, else the table's own status. */
    private fun status(server: BackendServer, table: TableRec): String = orders(server, table).let { orders ->
        if (orders.isEmpty()) table.status else if (orders.any { o -> o.rounds.any { it.status == "to_confirm" } }) "to_confirm" else "to_pay"
    }

    /**
     * Opens bar tabs for [shopId]: [preAuth] asks for a card pre-authorisation, [method] is its channel,
     * [defaultAuthAmount] the amount taken when the cashier enters none.
     */
    fun setBarTabSetting(
        server: BackendServer,
        shopId: String,
        open: Boolean,
        preAuth: Boolean = false,
        method: String? = null,
        defaultAuthAmount: Long? = null,
    ) {
        state(server).barTabSettings[shopId] = BarTabSettingRec(open, preAuth, method, defaultAuthAmount)
    }

    /** The order placed for a bar tab (the order service calls it). */
    fun putOrderOnBarTab(server: BackendServer, barTabId: String, orderId: String) {
        state(server).barTabs.first { it.id == barTabId }.orderId = orderId
    }

    private fun clear(table: TableRec) {
        table.status = "empty"
        table.employeeId = null
        table.employeeName = null
    }

    // ---- request helpers ----

    private fun BackendRequest.shopId(): String =
        (string("shop_id") ?: string("shopId"))?.takeIf { it.isNotEmpty() } ?: requireSession().shopId

    private fun BackendRequest.long(name: String): Long? =
        body.get(name)?.takeIf { !it.isJsonNull }?.let { runCatching { it.asLong }.getOrNull() } ?: query[name]?.toLongOrNull()

    private fun BackendRequest.int(name: String): Int? = long(name)?.toInt()

    private fun BackendRequest.stringList(name: String): List<String>? =
        body.get(name)?.takeIf { it.isJsonArray }?.asJsonArray?.map { it.asString }

    private fun BackendRequest.requireString(name: String): String =
        string(name)?.takeIf { it.isNotEmpty() } ?: throw ApiFailure(CODE_NOT_FOUND, "$name missing")

    private fun table(server: BackendServer, shopId: String, tableId: String): TableRec =
        state(server).tables.firstOrNull { it.id == tableId && it.shopId == shopId }
            ?: throw ApiFailure(CODE_NOT_FOUND, "table not found")

    private fun groupName(server: BackendServer, groupId: String): String =
        state(server).groups.firstOrNull { it.id == groupId }?.name.orEmpty()

    private fun codeJson(code: TableCodeRec) = mapOf("code" to code.code, "code_type" to code.type, "table_id" to code.tableId)

    private fun rectJson(rect: IntArray?) = rect?.let { mapOf("x" to it[0], "y" to it[1], "width" to it[2], "height" to it[3]) }

    private fun tableJson(server: BackendServer, table: TableRec, withAmount: Boolean = true): Map<String, Any?> = mapOf(
        "table_id" to table.id,
        "group_id" to table.groupId,
        "group_name" to groupName(server, table.groupId),
        "shop_id" to table.shopId,
        "table_num" to table.tableNum,
        "status" to status(server, table),
        "use_duration" to orders(server, table).firstOrNull()?.let { (System.currentTimeMillis() - it.createAt) / 1000 },
        "order_ids" to orders(server, table).map { it.orderId },
        "table_order_amount" to if (withAmount) orders(server, table).sumOf { it.total } else null,
        "unpaid_amount" to if (withAmount) orders(server, table).sumOf { it.total } else null,
        "table_code_list" to table.codes.map { codeJson(it) },
        "number_of_diners" to orders(server, table).firstNotNullOfOrNull { it.numberOfDiners },
        "employee_id" to table.employeeId,
        "employee_name" to table.employeeName,
        "type" to "table",
        "seat_count" to table.seatCount,
        "shape_type" to if (table.rect != null) "rect" else null,
        "rect_config" to rectJson(table.rect),
    )

    private fun shopTables(server: BackendServer, shopId: String) = state(server).tables.filter { it.shopId == shopId }

    private fun barTabJson(tab: BarTabRec) = mapOf(
        "id" to tab.id,
        "customer_name" to tab.name,
        "order_id" to tab.orderId,
        "auth_amount" to tab.preAuths.filter { it.status == "authorized" }.sumOf { it.amount },
        "status" to tab.status,
        "staff_id" to tab.staffId,
        "create_at" to tab.createAt,
        "pre_auth_list" to tab.preAuths.map {
            mapOf(
                "id" to it.id,
                "payment_record_id" to it.paymentRecordId,
                "auth_amount" to it.amount,
                "status" to it.status,
                "pay_channel" to it.payChannel,
            )
        },
    )

    private fun openTab(server: BackendServer, shopId: String, name: String): BarTabRec? =
        state(server).barTabs.firstOrNull { it.shopId == shopId && it.status == "open" && it.name.equals(name, ignoreCase = true) }

    private fun barTab(server: BackendServer, shopId: String, id: String): BarTabRec =
        state(server).barTabs.firstOrNull { it.id == id && it.shopId == shopId } ?: throw ApiFailure(CODE_NOT_FOUND, "bar tab not found")

    override fun register(server: BackendServer) {
        val base = "orderpin/table/b/v1/table"

        // ---- table plan ----

        server.post("$base/list") { request ->
            val shopId = request.shopId()
            val keyword = request.string("table_num")?.trim().orEmpty()
            val groupIds = request.stringList("group_ids")
            val tableIds = request.stringList("table_ids")
            val statuses = request.stringList("status")
            val withAmount = request.body.get("need_table_order_amount")?.takeIf { !it.isJsonNull }?.asBoolean ?: true
            val found = shopTables(server, shopId).filter { t ->
                (keyword.isEmpty() || t.tableNum.contains(keyword, ignoreCase = true)) &&
                    (groupIds.isNullOrEmpty() || t.groupId in groupIds) &&
                    (tableIds.isNullOrEmpty() || t.id in tableIds) &&
                    (statuses.isNullOrEmpty() || status(server, t) in statuses)
            }
            val num = (request.int("page_num") ?: 1).coerceAtLeast(1)
            val size = (request.int("page_size") ?: 200).coerceAtLeast(1)
            mapOf("total" to found.size, "items" to found.drop((num - 1) * size).take(size).map { tableJson(server, it, withAmount) })
        }

        server.post("$base/group/filter_list") { request ->
            val shopId = request.shopId()
            val tables = shopTables(server, shopId)
            mapOf("items" to state(server).groups.filter { it.shopId == shopId }.map { g ->
                mapOf("group_id" to g.id, "name" to g.name, "number_of_tables" to tables.count { it.groupId == g.id })
            })
        }

        server.get("$base/group/status_list") { request ->
            val shopId = request.shopId()
            val tables = shopTables(server, shopId)
            mapOf("items" to state(server).groups.filter { it.shopId == shopId }.map { g ->
                mapOf("group_id" to g.id, "to_pay_count" to tables.count { it.groupId == g.id && status(server, it) == "to_pay" })
            })
        }

        server.get("$base/status_count") { request ->
            val tables = shopTables(server, request.shopId())
            mapOf("items" to listOf("empty", "to_confirm", "to_pay").map { s ->
                mapOf("table_status" to s, "count" to tables.count { status(server, it) == s })
            })
        }

        server.post("$base/layout/non_table_list") { request ->
            val shopId = request.shopId()
            mapOf("items" to state(server).nonTableItems.filter { it.shopId == shopId }.map {
                mapOf(
                    "id" to it.id, "name" to it.name, "group_id" to it.groupId, "type" to "decoration",
                    "shape_type" to "rect", "rect_config" to rectJson(it.rect),
                )
            })
        }

        server.post("$base/empty_list") { request ->
            mapOf("empty_table_list" to shopTables(server, request.shopId()).filter { status(server, it) == "empty" }
                .map { tableJson(server, it, false) })
        }

        // Frees a table (one left occupied without a payable order).
        server.post("$base/close") { request ->
            clear(table(server, request.shopId(), request.requireString("table_id")))
            null
        }

        // Moves an order to another table; at an occupied table it joins the orders there.
        server.post("$base/order/change_table") { request ->
            val shopId = request.shopId()
            val orderId = request.requireString("order_id")
            val target = table(server, shopId, request.requireString("target_table_id"))
            val order = OrderEndpoints.state(server).orders[orderId]?.takeIf { it.shopId == shopId && it.tableId != null }
                ?: throw ApiFailure(CODE_NOT_FOUND, "order is at no table")
            putOrderOnTable(server, target.id, orderId)
            OrderEndpoints.publish(server, order)
            mapOf("target_table_id" to target.id, "target_table_order_id" to orderId)
        }

        // ---- QR codes ----

        server.post("$base/code/list") { request ->
            val tableId = request.requireString("table_id")
            val table = state(server).tables.firstOrNull { it.id == tableId } ?: throw ApiFailure(CODE_NOT_FOUND, "table not found")
            mapOf("items" to table.codes.map { codeJson(it) })
        }

        server.post("$base/code/generate") { request ->
            val shopId = request.shopId()
            val table = table(server, shopId, request.requireString("table_id"))
            val type = request.string("code_type") ?: "temporary"
            val count = (request.int("generate_num") ?: 1).coerceAtLeast(1)
            if (type == "temporary" && table.codes.count { it.type == "temporary" } + count > MAX_TEMPORARY_CODES) {
                throw ApiFailure(CODE_CODE_LIMIT, "temporary code limit reached")
            }
            repeat(count) { table.codes += TableCodeRec(newId(), type, table.id) }
            mapOf("items" to listOf(tableJson(server, table)))
        }

        server.post("$base/code/temporary/clear") { request ->
            val table = table(server, request.shopId(), request.requireString("table_id"))
            table.codes.removeAll { it.type == "temporary" }
            null
        }

        server.post("$base/code/temporary/print_content") { request ->
            val shopId = request.shopId()
            val code = request.requireString("code")
            val table = shopTables(server, shopId).firstOrNull { t -> t.codes.any { it.code == code } }
                ?: throw ApiFailure(CODE_NOT_FOUND, "code not found")
            mapOf("variable_table" to mapOf(
                "table_num" to table.tableNum,
                "group_name" to groupName(server, table.groupId),
                "code" to code,
                "qr_code_url" to "${server.baseUrl}qr/$code",
                "language" to (request.string("language") ?: "en"),
                "print_time" to System.currentTimeMillis(),
            ))
        }

        // The temporary code printed on the shop's cloud printer.
        server.post("$base/code/temporary/cloud_print") { request ->
            val shopId = request.shopId()
            val code = request.requireString("code")
            shopTables(server, shopId).firstOrNull { t -> t.codes.any { it.code == code } }
                ?: throw ApiFailure(CODE_NOT_FOUND, "code not found")
            val printers = PrinterEndpoints.state(server).cloudPrinters[shopId].orEmpty()
            if (printers.isEmpty()) throw ApiFailure(27005, "cloud printer not bound")
            if (printers.none { it["status"] == "online" }) throw ApiFailure(15006, "cloud printer offline")
            PrinterEndpoints.state(server).cloudPrintJobs += request.body.deepCopy().apply {
                addProperty("kind", "temporary_table_code")
                addProperty("shop_id", shopId)
            }
            null
        }

        server.post("$base/code/scan_result") { request ->
            val code = request.requireString("code")
            val table = state(server).tables.firstOrNull { t -> t.codes.any { it.code == code } }
                ?: throw ApiFailure(CODE_NOT_FOUND, "code not found")
            mapOf("items" to table.codes.filter { it.code == code }.map { codeJson(it) })
        }

        server.post("$base/simple_info") { request ->
            val code = request.requireString("table_code")
            val table = state(server).tables.firstOrNull { t -> t.codes.any { it.code == code } }
                ?: throw ApiFailure(CODE_NOT_FOUND, "code not found")
            mapOf("table_id" to table.id, "table_num" to table.tableNum, "shop_id" to table.shopId, "status" to status(server, table))
        }

        // ---- bar tabs ----

        val tab = "orderpin/order/b/v1/bar_tab"

        server.post("$tab/setting") { request ->
            val s = state(server).barTabSettings[request.shopId()]
            mapOf(
                "is_open" to (s?.isOpen ?: false),
                "is_open_pre_auth" to (s?.isOpenPreAuth ?: false),
                "pre_auth_payment_method" to s?.preAuthPaymentMethod,
                "default_auth_amount" to s?.defaultAuthAmount,
            )
        }

        // status "all" (or none) lists the open tabs of every staff member; "closed" the closed ones.
        server.post("$tab/list") { request ->
            val shopId = request.shopId()
            val status = request.string("status")?.takeIf { it.isNotEmpty() && it != "all" }
            val name = request.string("customer_name")?.trim().orEmpty()
            val staffId = request.string("staff_id")?.takeIf { it.isNotEmpty() }
            val tabs = state(server).barTabs.filter { t ->
                t.shopId == shopId &&
                    (status?.let { t.status == it } ?: (t.status == "open")) &&
                    (name.isEmpty() || t.name.contains(name, ignoreCase = true)) &&
                    (staffId == null || t.staffId == staffId)
            }.sortedByDescending { it.createAt }
            mapOf("total" to tabs.size, "items" to tabs.map { barTabJson(it) })
        }

        server.post("$tab/exist/check") { request ->
            if (openTab(server, request.shopId(), request.requireString("customer_name")) != null) {
                throw ApiFailure(CODE_BAR_TAB_EXIST, "bar tab exists")
            }
            null
        }

        server.post("$tab/create") { request ->
            val shopId = request.shopId()
            val setting = state(server).barTabSettings[shopId]
            if (setting?.isOpen != true) throw ApiFailure(CODE_BAR_TAB_CLOSED, "bar tab is closed")
            val name = request.requireString("customer_name")
            if (openTab(server, shopId, name) != null) throw ApiFailure(CODE_BAR_TAB_EXIST, "bar tab exists")
            val rec = BarTabRec(newId(), shopId, name, request.session?.userId)
            val amount = request.long("auth_amount") ?: 0L
            if (amount > 0) {
                rec.preAuths += PreAuthRec(
                    id = newId(),
                    paymentRecordId = request.string("transaction_id")?.takeIf { it.isNotEmpty() } ?: newId(),
                    amount = amount,
                    status = "authorized",
                    payChannel = setting.preAuthPaymentMethod?.takeIf { it.isNotEmpty() } ?: "pax_si",
                    deviceId = request.string("device_id"),
                )
            }
            state(server).barTabs += rec
            mapOf(
                "bar_tab_id" to rec.id,
                "is_auth_async" to false,
                "payment_record_id" to rec.preAuths.firstOrNull()?.paymentRecordId,
            )
        }

        server.post("$tab/rename") { request ->
            val shopId = request.shopId()
            val rec = barTab(server, shopId, request.requireString("bar_tab_id"))
            val name = request.requireString("bar_tab_name")
            val other = openTab(server, shopId, name)
            if (other != null && other.id != rec.id) throw ApiFailure(CODE_BAR_TAB_EXIST, "bar tab exists")
            rec.name = name
            null
        }

        // A tab opened without ordering anything is closed (its pre-authorisations are voided).
        server.post("$tab/empty_order/cancel") { request ->
            val rec = barTab(server, request.shopId(), request.requireString("bar_tab_id"))
            if (!rec.orderId.isNullOrEmpty()) throw ApiFailure(CODE_BAR_TAB_HAS_ORDER, "bar tab has an order")
            rec.preAuths.forEach { if (it.status == "authorized") it.status = "voided" }
            rec.status = "closed"
            null
        }

        // auth: adds a pre-authorisation; incremental: raises the last one; capture: charges them
        // (the tab closes); void: cancels them.
        server.post("$tab/pre_auth/operate") { request ->
            val shopId = request.shopId()
            val rec = barTab(server, shopId, request.requireString("bar_tab_id"))
            val amount = request.long("amount") ?: 0L
            var recordId: String? = null
            when (request.requireString("operate_type")) {
                "auth" -> {
                    if (state(server).authLater) {
                        val pay = OfflinePayRec(newId(), shopId, rec.orderId.orEmpty(), "", amount, 0, "pre_auth", "auth",
                            request.string("device_id").orEmpty(), null)
                        CheckoutEndpoints.state(server).offlinePays[pay.id] = pay
                        return@post mapOf("is_operate_async" to true, "payment_record_id" to pay.id)
                    }
                    val p = PreAuthRec(
                        newId(), request.string("transaction_id")?.takeIf { it.isNotEmpty() } ?: newId(), amount, "authorized",
                        state(server).barTabSettings[shopId]?.preAuthPaymentMethod?.takeIf { it.isNotEmpty() } ?: "pax_si",
                        request.string("device_id"),
                    )
                    rec.preAuths += p
                    recordId = p.paymentRecordId
                }
                "incremental" -> rec.preAuths.lastOrNull { it.status == "authorized" }?.let { it.amount += amount; recordId = it.paymentRecordId }
                "capture" -> {
                    rec.preAuths.filter { it.status == "authorized" }.forEach { it.status = "captured" }
                    rec.status = "closed"
                }
                "void" -> rec.preAuths.filter { it.status == "authorized" }.forEach { it.status = "voided" }
                else -> throw ApiFailure(CODE_NOT_FOUND, "unknown operate_type")
            }
            mapOf("is_operate_async" to false, "payment_record_id" to recordId)
        }

        server.post("$tab/pre_auth/uncaptured/check") { request ->
            val shopId = request.shopId()
            val deviceId = request.string("device_id")
            mapOf("is_exists" to state(server).barTabs.any { t ->
                t.shopId == shopId && t.preAuths.any { it.status == "authorized" && (deviceId.isNullOrEmpty() || it.deviceId == deviceId) }
            })
        }
    }
}
