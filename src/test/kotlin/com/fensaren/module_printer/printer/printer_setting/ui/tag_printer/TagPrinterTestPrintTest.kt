package com.fensaren.module_printer.printer.printer_setting.ui.tag_printer

import com.fensaren.export_db.AppDatabase
import com.fensaren.export_db.entity.PrinterEntity
import com.fensaren.module_printer.PrintKit
import com.fensaren.orderpin.AppStart
import com.fensaren.orderpin.AppStartRunner
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** J62: the label printer tab lists the shop's TSPL LAN label printer; its test print sends a TSPL label to it. */
@RunWith(AppStartRunner::class)
@Config(qualifiers = AppStart.SCREEN)
class TagPrinterTestPrintTest {
    companion object {
        @BeforeClass @JvmStatic fun backend() { AppStart.backend }
    }

    @Test
    fun labelPrinterTestPrintSendsTspl() {
        AppStart.rebind()
        val printer = PrintKit.lanPrinter()
        val main = AppStart.signIn()
        runBlocking {
            AppDatabase.getInstance(AppStart.app).printerDao().insertPrinter(PrinterEntity(
                sn = "127.0.0.1", name = "Label LAN", shop_id = AppStart.shop.shopId, printer_type = "lan",
                language = "tspl", print_width = 40, feed_length = 30, create_at = System.currentTimeMillis()))
        }
        PrintKit.openPrinterPage(main, mode = 1)
        assertTrue(AppStart.waitUntil { PrintKit.shows(main, "Label LAN") })
        AppStart.click(main, "Test print")
        assertTrue("printer got: ${printer.text()}", AppStart.waitUntil { printer.text().contains("PRINT") })
        val tspl = printer.text()
        assertTrue(tspl, tspl.contains("SIZE ") && tspl.contains("CLS"))
    }
}
