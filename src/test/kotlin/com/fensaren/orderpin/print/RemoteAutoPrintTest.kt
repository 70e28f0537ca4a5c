package com.fensaren.orderpin.print

import backend.PrinterEndpoints
import com.fensaren.module_printer.PrintKit
import com.fensaren.orderpin.AppStart
import com.fensaren.orderpin.AppStartRunner
import com.google.gson.JsonParser
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import com.fensaren.orderpin.main.ui.Pushes
import realtime.OrderPinEvents
import realtime.RealtimeServer

/**
 * J64: the backend pushes a print task for an order over the websocket; the app reports the task as pending,
 * fetches the order's print content and receipt layout and prints it on the shop's LAN printer set up for that receipt.
 */
@RunWith(AppStartRunner::class)
@Config(qualifiers = AppStart.SCREEN)
class RemoteAutoPrintTest {
    companion object {
        @BeforeClass @JvmStatic fun servers() {
            AppStart.backend
            Pushes.start()
        }

        @AfterClass @JvmStatic fun stop() = Pushes.stop()
    }

    @Test
    fun pushedPrintTaskReachesThePrinter() {
        AppStart.rebind()
        val printer = PrintKit.lanPrinter()
        PrintKit.signIn()
        val userId = AppStart.cashier.userId
        assertTrue(AppStart.waitUntil { Pushes.server.subscribers(RealtimeServer.channelOf(userId)).isNotEmpty() })
        PrintKit.storeLanPrinter("Counter", mapOf("checkout" to 1))
        val shopId = AppStart.shop.shopId
        PrinterEndpoints.putPrintContent(AppStart.backend, shopId, "o-64",
            JsonParser.parseString("""{"order":{"order_no":"A-64","total":"12.50"}}""").asJsonObject)
        PrinterEndpoints.putTemplateDetail(AppStart.backend, shopId, "checkout", JsonParser.parseString(
            """{"template_type":"checkout","components":[{"type":"text","value":"Order #{order_no}"},
               {"type":"text","value":"Total #{total}"},{"type":"cut"}]}""").asJsonObject)

        val task = mapOf("order_id" to "o-64", "taskId" to "t-64", "receiptType" to "checkout",
            "print_condition" to "checkout", "trigger_source" to "system", "device_type" to "web")
        assertEquals(1, Pushes.server.publishToUser(userId, OrderPinEvents.remotePrint(task)))

        assertTrue("printer got: ${printer.text()}", AppStart.waitUntil { printer.text().contains("Total 12.50") })
        assertTrue(printer.text().contains("Order A-64"))
        assertTrue(AppStart.waitUntil { PrinterEndpoints.state(AppStart.backend).taskStatuses["t-64"] == "success" })
    }
}
