package com.fensaren.orderpin.print

import backend.PrinterEndpoints
import backend.PrinterStandIn
import com.fensaren.module_printer.PrintKit
import com.fensaren.orderpin.AppStart
import com.fensaren.orderpin.AppStartRunner
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import com.fensaren.orderpin.main.ui.Pushes
import realtime.OrderPinEvents

/**
 * The backend pushes a print task for an order over the websocket; the app reports the task as pending,
 * fetches the order's print content and receipt layout and prints it on the shop's LAN printer set up for that receipt.
 */
@RunWith(AppStartRunner::class)
@Config(qualifiers = AppStart.SCREEN)
class RemoteAutoPrintTest {
    companion object {
        /** The shop's LAN printer, one for all cases: the app keeps its connection to a printer's address. */
        private lateinit var printer: PrinterStandIn

        @BeforeClass @JvmStatic fun servers() {
            AppStart.backend
            Pushes.start()
            printer = PrintKit.lanPrinter()
        }

        @AfterClass @JvmStatic fun stop() = Pushes.stop()
    }

    @Test
    fun pushedPrintTaskReachesThePrinter() {
        Pushes.signedIn()
        PrintKit.checkoutToPrint("o-64", mapOf("order_no" to "A-64", "total" to "12.50"), "Order #{order_no}", "Total #{total}")
        assertEquals(1, PrintKit.pushCheckoutTask(Pushes.server, "o-64", "t-64"))

        assertTrue("printer got: ${printer.text()}", AppStart.waitUntil { printer.text().contains("Total 12.50") })
        assertTrue(printer.text().contains("Order A-64"))
        assertTrue(AppStart.waitUntil { PrinterEndpoints.state(AppStart.backend).taskStatuses["t-64"] == "success" })
    }

    @Test
    fun orderFromAnotherDeviceSkipsOnlyThePrinterThatRefusesIt() {
        PrintKit.checkoutToPrint("o-66", mapOf("order_no" to "A-66"), "Order #{order_no}")
        Pushes.signedIn()
        // a printer added later (so listed first) that prints only this device's own orders
        PrintKit.storeLanPrinter("Bar", mapOf("checkout" to 1), sn = "localhost", otherDevices = false)
        // an order another cashier placed on another tablet
        assertEquals(1, Pushes.server.publishToUser(AppStart.cashier.userId, OrderPinEvents.remotePrint(mapOf("order_id" to "o-66",
            "taskId" to "t-66", "receiptType" to "checkout", "print_condition" to "checkout", "trigger_source" to "merchant",
            "device_type" to "tablet", "operator_id" to "another-cashier"))))

        assertTrue("printer got: ${printer.text()}", AppStart.waitUntil { printer.text().contains("Order A-66") })
    }
}
