package com.fensaren.module_printer.printer.job.ui

import com.fensaren.export_db.AppDatabase
import com.fensaren.module_printer.PrintKit
import com.fensaren.orderpin.AppStart
import com.fensaren.orderpin.AppStartRunner
import com.fensaren.orderpin.print.service.PrinterStatusService
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.annotation.Config
import com.fensaren.orderpin.main.ui.Pushes

/**
 * A pushed print job for a LAN printer that is off stays in the print queue (Room print_work_list) as failed: the
 * home shows the failed-print tip and the header's print queue lists the job; once the printer is back, the tip's
 * "check" opens its print jobs page, whose "check" reconnects it and the job prints, once.
 */
@RunWith(AppStartRunner::class)
@Config(qualifiers = AppStart.SCREEN)
class PrintJobRetryTest {
    companion object {
        @BeforeClass @JvmStatic fun servers() {
            AppStart.backend
            Pushes.start()
        }

        @AfterClass @JvmStatic fun stop() = Pushes.stop()
    }

    @Test
    fun failedJobStaysQueuedAndPrintsOnRetry() {
        val printer = PrintKit.lanPrinter()
        val port = printer.port
        printer.stop() // the printer is off
        val main = Pushes.signedIn()
        PrintKit.checkoutToPrint("o-65", mapOf("order_no" to "A-65"), "Order #{order_no}")
        // the printer service the main screen binds (Robolectric creates no bound service): it checks the shop's printers
        Robolectric.buildService(PrinterStatusService::class.java).create()
        assertEquals(1, PrintKit.pushCheckoutTask(Pushes.server, "o-65", "t-65"))

        val works = AppDatabase.getInstance(AppStart.app).printWorkDao()
        assertTrue(AppStart.waitUntil { PrintKit.off { works.findPrintWork(AppStart.shop.shopId, "t-65", "127.0.0.1") }?.printJobStatus == "Failed" })
        assertTrue(AppStart.screenText(main).toString(), AppStart.waitUntil { PrintKit.shows(main, "Print failed job tips Counter") })
        AppStart.click(main, "home_print_queue")
        assertTrue(AppStart.screenText(main).toString(), AppStart.waitUntil {
            AppStart.screenText(main).containsAll(listOf("Print queue", "Counter(1)", "Print check out receipt", "Failed"))
        })

        printer.start(port) // the printer is on again
        AppStart.clickText(main, "Print check")
        val jobs = AppStart.start(PrintKit.started("com.fensaren.module_printer.printer.job.ui.PrintJobActivity")!!)
        assertTrue(AppStart.screenText(jobs).toString(), AppStart.waitUntil { PrintKit.shows(jobs, "Print failed") })
        AppStart.click(jobs, "Print check")
        assertTrue("printer got: ${printer.text()}", AppStart.waitUntil { printer.text().contains("Order A-65") })
        AppStart.waitUntil(8) { false }
        assertEquals(1, printer.text().split("Order A-65").size - 1)
    }
}
