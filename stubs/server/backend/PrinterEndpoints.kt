// Stand-in endpoints of the backend's printer service ("secret:delivery"), part of the backend
// stand-in (BackendServer.kt): receipt templates (shop settings and the layout details), cloud
// printers and their print jobs, the print content of orders, print task status sync, the local
// printer report and the currency symbol setting. All state is per shop and in memory.
package backend

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

class PrinterState {
    /** shop id -> the shop's receipt template settings (ReceiptTemplateModel as JSON). */
    val receiptTemplates = ConcurrentHashMap<String, JsonObject>()

    /** "shopId/templateType" -> the receipt layout (NewReceiptTemplateModel as JSON). */
    val templateDetails = ConcurrentHashMap<String, JsonObject>()

    /** shop id -> cloud printers (id, name, status "online"/"offline"). */
    val cloudPrinters = ConcurrentHashMap<String, CopyOnWriteArrayList<Map<String, String>>>()

    /** Every job sent to a cloud printer, in order (its request body). */
    val cloudPrintJobs = CopyOnWriteArrayList<JsonObject>()

    /** "shopId/orderId" -> the order's print content (what print_content/query returns). */
    val printContents = ConcurrentHashMap<String, JsonObject>()

    /** task id -> last status synced by the app ("pending", "success", "failed"). */
    val taskStatuses = ConcurrentHashMap<String, String>()

    /** shop id -> the last local printer report the app uploaded. */
    val uploadedPrinters = ConcurrentHashMap<String, JsonObject>()

    /** shop id -> currency symbol setting (status "on"/"off", currency_symbol). */
    val currencySymbols = ConcurrentHashMap<String, Map<String, String>>()
}

object PrinterEndpoints : Endpoints {

    fun state(server: BackendServer) = server.state.part(PrinterState::class.java) { PrinterState() }

    /** Adds a cloud printer to [shopId]. */
    fun addCloudPrinter(server: BackendServer, shopId: String, id: String, name: String, online: Boolean) {
        state(server).cloudPrinters.getOrPut(shopId) { CopyOnWriteArrayList() }
            .add(mapOf("id" to id, "name" to name, "status" to if (online) "online" else "offline"))
    }

    /** Stores the print content of an order (as the order service would produce it). */
    fun putPrintContent(server: BackendServer, shopId: String, orderId: String, content: JsonObject) {
        state(server).printContents["$shopId/$orderId"] = content
    }

    /** Stores the receipt layout of a template type for [shopId]. */
    fun putTemplateDetail(server: BackendServer, shopId: String, templateType: String, detail: JsonObject) {
        state(server).templateDetails["$shopId/$templateType"] = detail
    }

    private fun shopOf(request: BackendRequest): String =
        request.string("shop_id")?.takeIf { it.isNotEmpty() } ?: request.requireSession().shopId

    /** The shop's cloud printers ([printerId] alone when one is asked for); none bound gives code 27005, all offline 15006. */
    fun onlineCloudPrinters(server: BackendServer, shopId: String, printerId: String? = null): List<Map<String, String>> {
        val printers = state(server).cloudPrinters[shopId].orEmpty().filter { printerId == null || it["id"] == printerId }
        if (printers.isEmpty()) throw ApiFailure(27005, "cloud printer not bound")
        val online = printers.filter { it["status"] == "online" }
        if (online.isEmpty()) throw ApiFailure(15006, "cloud printer offline")
        return online
    }

    private fun recordCloudJob(server: BackendServer, request: BackendRequest, kind: String) {
        val shopId = shopOf(request)
        onlineCloudPrinters(server, shopId, request.string("printer_id"))
        state(server).cloudPrintJobs += request.body.deepCopy().apply {
            addProperty("kind", kind)
            addProperty("shop_id", shopId)
        }
    }

    override fun register(server: BackendServer) {
        server.get("orderpin/printer/v1/store_receipts_template_setting/{shop_id}") { request ->
            request.requireSession()
            state(server).receiptTemplates[request.pathParams.getValue("shop_id")]
                ?: JsonObject().apply { add("receipt_template_list", com.google.gson.JsonArray()) }
        }

        server.post("orderpin/printer/v2/receipts_template/detail") { request ->
            request.requireSession()
            val shopId = shopOf(request)
            val type = request.string("template_type").orEmpty()
            state(server).templateDetails["$shopId/$type"] ?: throw ApiFailure(404, "template $type not set")
        }

        server.post("orderpin/printer/v1/cloud_printer/list") { request ->
            request.requireSession()
            val printers = state(server).cloudPrinters[shopOf(request)].orEmpty()
            mapOf("printers" to printers, "total" to printers.size)
        }

        server.post("orderpin/printer/v1/cloud_printer/offline_list") { request ->
            request.requireSession()
            val offline = state(server).cloudPrinters[shopOf(request)].orEmpty().filter { it["status"] != "online" }
            mapOf("list" to offline, "total" to offline.size)
        }

        server.post("orderpin/printer/v1/store_receipts_template_setting/print_test") { request ->
            request.requireSession()
            recordCloudJob(server, request, "print_test")
            null
        }

        server.post("orderpin/printer/v1/cloud_printer/print_qr_code") { request ->
            request.requireSession()
            recordCloudJob(server, request, "qr_code")
            null
        }

        server.post("orderpin/printer/v1/cloud_printer/print_order") { request ->
            request.requireSession()
            recordCloudJob(server, request, "order")
            null
        }

        server.post("orderpin/printer/v1/cloud_printer/delivery_print_tag") { request ->
            request.requireSession()
            recordCloudJob(server, request, "delivery_tag")
            null
        }

        server.post("orderpin/printer/v1/print/order") { request ->
            request.requireSession()
            recordCloudJob(server, request, "print_order")
            null
        }

        val printContent: (BackendRequest) -> Any? = { request ->
            request.requireSession()
            val shopId = shopOf(request)
            val orderId = request.string("order_id").orEmpty()
            state(server).printContents["$shopId/$orderId"] ?: throw ApiFailure(404, "order $orderId not found")
        }
        server.post("orderpin/order/b/v3/printer/print_content/query", printContent)
        server.post("orderpin/delivery/b/v1/order/print_content/query", printContent)

        server.post("orderpin/printer/v1/local_printer/print_task/update") { request ->
            request.requireSession()
            val taskId = request.string("task_id").orEmpty()
            if (taskId.isEmpty()) throw ApiFailure(400, "task_id missing")
            state(server).taskStatuses[taskId] = request.string("status").orEmpty()
            mapOf("task_id" to taskId, "status" to state(server).taskStatuses[taskId])
        }

        server.post("orderpin/printer/v1/local_printer/printer_info/upload") { request ->
            request.requireSession()
            state(server).uploadedPrinters[shopOf(request)] = request.body.deepCopy()
            null
        }

        server.post("orderpin/printer/v1/printer_setting/update") { request ->
            request.requireSession()
            state(server).uploadedPrinters[shopOf(request)] = request.body.deepCopy()
            null
        }

        server.get("orderpin/printer/v1/printer_setting/currency_symbol_print_setting/{shop_id}") { request ->
            request.requireSession()
            state(server).currencySymbols[request.pathParams.getValue("shop_id")]
                ?: mapOf("status" to "off", "currency_symbol" to "")
        }

        server.post("orderpin/printer/v1/print/receipt/query") { request ->
            request.requireSession()
            val shopId = shopOf(request)
            val orderId = request.string("order_id").orEmpty()
            val content: JsonElement = state(server).printContents["$shopId/$orderId"]
                ?: throw ApiFailure(404, "order $orderId not found")
            content
        }
    }
}
