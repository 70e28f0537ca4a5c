package com.fensaren.module_printer

import android.app.Activity
import android.content.Intent
import backend.PrinterEndpoints
import backend.PrinterStandIn
import com.fensaren.export_db.AppDatabase
import com.fensaren.export_db.entity.OrderSetting
import com.fensaren.export_db.entity.PrinterEntity
import com.fensaren.export_db.entity.PrinterSetting
import com.fensaren.export_db.entity.ReceiptSetting
import com.fensaren.orderpin.AppStart
import com.fensaren.orderpin.R
import com.fensaren.orderpin.main.hardware.openHardwarePage
import com.google.gson.Gson
import com.google.gson.JsonObject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import realtime.OrderPinEvents
import realtime.RealtimeServer

/** Small helpers of the printing tests. */
object PrintKit {

    /** A LAN printer on 127.0.0.1; the app's printer port setting points at it. */
    fun lanPrinter(): PrinterStandIn = PrinterStandIn().also {
        System.setProperty("orderpin.printer.port", it.start().toString())
    }

    /**
     * The record the printer settings page stores for a LAN receipt printer at [sn] (the port is the
     * printer port setting) of the signed-in shop, printing [receipts] (paper type -> copies), orders of
     * other devices too unless [otherDevices] is false.
     */
    fun storeLanPrinter(name: String, receipts: Map<String, Int> = emptyMap(), retry: Boolean = true,
                        sn: String = "127.0.0.1", otherDevices: Boolean = true): PrinterEntity =
        PrinterEntity(
            sn = sn, name = name, device_name = name, shop_id = AppStart.shop.shopId, printer_type = "lan",
            print_setting = PrinterSetting(listOf(OrderSetting(receipts.map { ReceiptSetting(it.key, it.value) }, otherDevices, true))),
            create_at = System.currentTimeMillis(), update_at = System.currentTimeMillis(), isRetry = retry,
        ).also { runBlocking { AppDatabase.getInstance(AppStart.app).printerDao().insertPrinter(it) } }

    /**
     * A LAN receipt printer "Counter" set up for "checkout", and in the backend the print content of [orderId]
     * ([order]'s fields) and the shop's "checkout" layout: a text line each of [lines], then a cut.
     */
    fun checkoutToPrint(orderId: String, order: Map<String, String>, vararg lines: String) {
        storeLanPrinter("Counter", mapOf("checkout" to 1))
        PrinterEndpoints.putPrintContent(AppStart.backend, AppStart.shop.shopId, orderId,
            JsonObject().apply { add("order", Gson().toJsonTree(order)) })
        val components = lines.map { mapOf("type" to "text", "value" to it) } + mapOf("type" to "cut")
        PrinterEndpoints.putTemplateDetail(AppStart.backend, AppStart.shop.shopId, "checkout",
            Gson().toJsonTree(mapOf("template_type" to "checkout", "components" to components)).asJsonObject)
    }

    /** The back office pushes print task [taskId] (the "checkout" receipt of [orderId]) to the cashier; the clients it reached. */
    fun pushCheckoutTask(pushes: RealtimeServer, orderId: String, taskId: String): Int =
        pushes.publishToUser(AppStart.cashier.userId, OrderPinEvents.remotePrint(mapOf("order_id" to orderId, "taskId" to taskId,
            "receiptType" to "checkout", "print_condition" to "checkout", "trigger_source" to "system", "device_type" to "web")))

    /** The printer settings page at print_mode [mode] (0 receipt, 1 label printers, 2 templates), opened from the Hardware page. */
    fun openPrinterPage(main: Activity, mode: Int = 0) =
        openHardwarePage(main, main.getString(listOf(R.string.printer_local, R.string.tag_printer, R.string.print_template)[mode]))

    /** The signed-in main screen once it has had the window focus (as the system gives it), which starts its auto-print. */
    fun signIn(): Activity = AppStart.signIn().also {
        it.onWindowFocusChanged(true)
        AppStart.waitUntil(2) { false }
    }

    /** The next activity of [type] the app asked to start (others started meanwhile are skipped). */
    fun started(type: String): Intent? =
        generateSequence { AppStart.nextStarted() }.firstOrNull { it.component?.className == type }

    /** [block] off the main thread (Room refuses main-thread queries), its result. */
    fun <T> off(block: () -> T): T = runBlocking(Dispatchers.IO) { block() }

    fun shows(activity: Activity, text: String) = AppStart.screenText(activity).any { it.contains(text) }
}
