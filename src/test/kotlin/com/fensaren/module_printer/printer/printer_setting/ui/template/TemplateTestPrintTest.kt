package com.fensaren.module_printer.printer.printer_setting.ui.template

import backend.PrinterEndpoints
import com.fensaren.module_printer.PrintKit
import com.fensaren.orderpin.AppStart
import com.fensaren.orderpin.AppStartRunner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/**
 * On the template tab of the printer settings page the cashier edits the receipt header and test prints
 * it, first on the shop's LAN printer (the bytes reach the printer), then on its cloud printer (the backend gets the job);
 * on an offline cloud printer beside it, the page says the test print failed until a later print succeeds.
 */
@RunWith(AppStartRunner::class)
@Config(qualifiers = AppStart.SCREEN)
class TemplateTestPrintTest {
    companion object {
        @BeforeClass @JvmStatic fun backend() { AppStart.backend }
    }

    @Test
    fun editedTemplateTestPrintsOnLanAndCloudPrinter() {
        AppStart.rebind()
        val printer = PrintKit.lanPrinter()
        val main = AppStart.signIn()
        PrintKit.storeLanPrinter("Front LAN")
        PrinterEndpoints.addCloudPrinter(AppStart.backend, AppStart.shop.shopId, "cp-7", "Bar Cloud", online = true)
        PrintKit.openPrinterPage(main, mode = 2)
        assertTrue(AppStart.waitUntil { PrintKit.shows(main, "Template header") })
        AppStart.type(main, "Welcome to Start Diner")

        AppStart.click(main, "Test print")
        assertTrue(AppStart.waitUntil { PrintKit.shows(main, "Bar Cloud") && PrintKit.shows(main, "Front LAN") })
        AppStart.click(main, "Confirm") // the first printer (the LAN one) is chosen
        assertTrue("printer got: ${printer.text()}", AppStart.waitUntil { printer.text().contains("Welcome to Start Diner") })

        AppStart.click(main, "Test print")
        assertTrue(AppStart.waitUntil { PrintKit.shows(main, "Bar Cloud") })
        AppStart.click(main, "Bar Cloud")
        AppStart.click(main, "Confirm")
        val jobs = PrinterEndpoints.state(AppStart.backend).cloudPrintJobs
        assertTrue(AppStart.waitUntil { jobs.any { it["kind"].asString == "print_test" } })
        assertEquals(1, jobs.size)
        assertTrue(jobs[0].toString(), jobs[0].toString().contains("cp-7") && jobs[0].toString().contains("Welcome to Start Diner"))

        PrinterEndpoints.addCloudPrinter(AppStart.backend, AppStart.shop.shopId, "cp-8", "Counter Cloud", online = false)
        for (name in listOf("Counter Cloud", "Bar Cloud")) {
            AppStart.click(main, "Test print")
            assertTrue(AppStart.waitUntil { PrintKit.shows(main, name) })
            AppStart.click(main, name)
            AppStart.click(main, "Confirm")
            // the offline printer's print fails; the online one's prints and clears the failure
            val failed = name == "Counter Cloud"
            assertTrue(AppStart.screenText(main).toString(), AppStart.waitUntil { PrintKit.shows(main, "Print failed") == failed && jobs.size == (if (failed) 1 else 2) })
        }
    }
}
