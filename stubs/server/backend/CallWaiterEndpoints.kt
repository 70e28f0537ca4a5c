// Stand-in endpoints of the backend's call-waiter (FenveTix) records (app.fenvetix.api.FenveTixApi
// of the app), part of the backend stand-in (BackendServer.kt): the requests guests make at a table
// (from the table's QR page, which is not the app — a test makes them with addCall), listed, read
// and handled by the app. Kept in CallWaiterState. The websocket notices (OrderPin:FenveTix:Notify /
// Handle, carrying the record id) are the websocket stand-in's; a test can also emit them to
// AppWebSocketManager's flows directly.
package backend

import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList

/** One request, with the JSON field names of the app's FenveTixDetailModel. */
class CallWaiterRec(
    val record_id: String,
    val shop_id: String,
    val table_id: String,
    val table_name: String,
    val call_type: String,
    val content: String?,
    var status: String = "pending",
    val create_at: Long = System.currentTimeMillis(),
    var handle_at: Long? = null,
    var handler_id: String? = null,
)

class CallWaiterState {
    val records = CopyOnWriteArrayList<CallWaiterRec>()
}

object CallWaiterEndpoints : Endpoints {

    const val CODE_NOT_FOUND = 404

    fun state(server: BackendServer) = server.state.part(CallWaiterState::class.java) { CallWaiterState() }

    /** A guest at [tableName] asks for [callType] ("call_waiter", "request_bill", ...); returns the record id. */
    fun addCall(server: BackendServer, shopId: String, tableId: String, tableName: String,
                callType: String = "call_waiter", content: String? = null): String {
        val rec = CallWaiterRec(UUID.randomUUID().toString().replace("-", "").take(16), shopId, tableId, tableName, callType, content)
        state(server).records += rec
        return rec.record_id
    }

    private fun BackendRequest.shopId(): String = string("shop_id")?.takeIf { it.isNotEmpty() } ?: requireSession().shopId

    private fun BackendRequest.int(name: String): Int? =
        body.get(name)?.takeIf { !it.isJsonNull }?.let { runCatching { it.asInt }.getOrNull() } ?: query[name]?.toIntOrNull()

    private fun find(server: BackendServer, recordId: String?): CallWaiterRec =
        state(server).records.firstOrNull { it.record_id == recordId } ?: throw ApiFailure(CODE_NOT_FOUND, "record not found")

    private fun handle(rec: CallWaiterRec, status: String, userId: String) {
        rec.status = status
        if (status == "handled") {
            rec.handle_at = System.currentTimeMillis()
            rec.handler_id = userId
        }
    }

    override fun register(server: BackendServer) {
        server.post("o2oms/dishes_table/v2/call_waiter_record/list/query") { request ->
            request.requireSession()
            val shopId = request.shopId()
            val status = request.string("status")
            val tableId = request.string("table_id")
            val ofShop = state(server).records.filter { it.shop_id == shopId }
            val matching = ofShop
                .filter { status.isNullOrEmpty() || it.status == status }
                .filter { tableId.isNullOrEmpty() || it.table_id == tableId }
                .sortedByDescending { it.create_at }
            val num = (request.int("page_num") ?: 1).coerceAtLeast(1)
            val size = (request.int("page_size") ?: 20).coerceAtLeast(1)
            mapOf(
                "items" to matching.drop((num - 1) * size).take(size),
                "total" to matching.size,
                "pending_count" to ofShop.count { it.status == "pending" },
            )
        }
        server.get("o2oms/dishes_table/v2/call_waiter_record/query/{record_id}") { request ->
            request.requireSession()
            find(server, request.pathParams["record_id"])
        }
        server.post("o2oms/dishes_table/v2/call_waiter_record/update") { request ->
            val session = request.requireSession()
            val rec = find(server, request.string("record_id"))
            handle(rec, request.string("status") ?: "handled", session.userId)
            null
        }
        server.post("o2oms/dishes_table/v2/call_waiter_record/batch_handle") { request ->
            val session = request.requireSession()
            val ids = request.body.get("record_ids")?.takeIf { it.isJsonArray }?.asJsonArray?.map { it.asString } ?: emptyList()
            ids.forEach { handle(find(server, it), "handled", session.userId) }
            null
        }
    }
}
