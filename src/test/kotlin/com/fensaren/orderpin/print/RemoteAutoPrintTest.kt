package com.fensaren.orderpin.print

import backend.PrinterEndpoints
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
        val printer = PrintKit.lanPrinter()
        Pushes.signedIn()
        PrintKit.checkoutToPrint("o-64", mapOf("order_no" to "A-64", "total" to "12.50"), "Order #{order_no}", "Total #{total}")
        assertEquals(1, PrintKit.pushCheckoutTask(Pushes.server, "o-64", "t-64"))

        assertTrue("printer got: ${printer.text()}", AppStart.waitUntil { printer.text().contains("Total 12.50") })
        assertTrue(printer.text().contains("Order A-64"))
        assertTrue(AppStart.waitUntil { PrinterEndpoints.state(AppStart.backend).taskStatuses["t-64"] == "success" })
    }
}
