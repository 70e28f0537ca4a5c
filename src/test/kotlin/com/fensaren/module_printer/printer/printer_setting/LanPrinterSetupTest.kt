package com.fensaren.module_printer.printer.printer_setting

import com.fensaren.export_db.AppDatabase
import com.fensaren.module_printer.PrintKit
import com.fensaren.orderpin.AppStart
import com.fensaren.orderpin.AppStartRunner
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** Add a LAN receipt printer on the printer settings page (workbench -> Hardware), test print it, save it. */
@RunWith(AppStartRunner::class)
@Config(qualifiers = AppStart.SCREEN)
class LanPrinterSetupTest {
    companion object {
        @BeforeClass @JvmStatic fun backend() { AppStart.backend }
    }

    @Test
    fun addLanPrinterTestPrintAndSave() {
        AppStart.rebind()
        // The printer is started before sign-in. lanPrinter stores its port in the
        // orderpin.printer.port system property, and the app reads the port from there when it
        // connects to 127.0.0.1.
        val printer = PrintKit.lanPrinter()
        val main = AppStart.signIn()
        PrintKit.openPrinterPage(main)
        assertTrue(AppStart.waitUntil { PrintKit.shows(main, "Print add printer") })
        // the "add printer" card's menu item "LAN"
        AppStart.clickText(main, "Print add printer")
        // clickInPopup returns whether it found and clicked the LAN item, so it is retried until
        // the popup menu is up.
        assertTrue(AppStart.waitUntil { AppStart.clickInPopup("Printer connect method LAN") })
        val detail = AppStart.start(PrintKit.started("com.fensaren.module_printer.printer.printer_setting.detail.LocalPrinterDetailActivity")!!)
        assertTrue(AppStart.screenText(detail).toString(), AppStart.waitUntil { PrintKit.shows(detail, "Printer IP address") })
        // Types the four address octets, then the printer name, into the page's inputs in order.
        AppStart.type(detail, "127", "0", "0", "1", "Kitchen LAN")

        AppStart.click(detail, "Test print")
        assertTrue("printer got: ${printer.text()}", AppStart.waitUntil { printer.text().contains("Test print") })
        // The test print must carry both the name and the address just typed.
        assertTrue(printer.text().contains("Kitchen LAN") && printer.text().contains("127.0.0.1"))

        AppStart.click(detail, "Save")
        val dao = AppDatabase.getInstance(AppStart.app).printerDao()
        // The record may be written after the click returns, so it is polled. runBlocking is used
        // to call the suspending DAO query.
        assertTrue(AppStart.waitUntil { runBlocking { dao.findPrinterBySn(AppStart.shop.shopId, "127.0.0.1") } != null })
        val saved = runBlocking { dao.findPrinterBySn(AppStart.shop.shopId, "127.0.0.1") }!!
        assertTrue(saved.printer_type == "lan" && saved.name == "Kitchen LAN")
        // Saving is also expected to finish the detail page.
        assertTrue(AppStart.waitUntil { detail.isFinishing })
    }
}
