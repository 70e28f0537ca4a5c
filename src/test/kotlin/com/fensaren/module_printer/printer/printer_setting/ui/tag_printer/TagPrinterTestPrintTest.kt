package com.fensaren.module_printer.printer.printer_setting.ui.tag_printer

import backend.DeliveryEndpoints
import backend.HistoryDish
import backend.HistoryOrder
import backend.OrderHistoryEndpoints
import backend.PrinterStandIn
import com.fensaren.export_db.AppDatabase
import com.fensaren.export_db.entity.KitchenSetting
import com.fensaren.export_db.entity.PrinterEntity
import com.fensaren.export_db.entity.PrinterSetting
import com.fensaren.export_db.entity.ReceiptSetting
import com.fensaren.module_delivery.DeliveryTestKit
import com.fensaren.module_printer.PrintKit
import com.fensaren.module_printer.R
import com.fensaren.module_printer.printer.printer_setting.ui.tag_printer.activity.TagPrinterDetailActivity
import com.fensaren.orderpin.AppStart
import com.fensaren.orderpin.AppStartRunner
import com.google.gson.JsonParser
import java.net.ServerSocket
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import printer.tag.PrinterConnector

/** The label printer tab lists the shop's TSPL LAN label printer; its test print sends a TSPL label to it. */
@RunWith(AppStartRunner::class)
@Config(qualifiers = AppStart.SCREEN)
class TagPrinterTestPrintTest {
    /**
     * Reads AppStart.backend once before any test of the class, so whatever that access sets up is
     * in place before the first test runs.
     */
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
        // Waits for the list to show the stored row before tapping, since the page loads its list
        // on its own.
        assertTrue(AppStart.waitUntil { PrintKit.shows(main, "Label LAN") })
        AppStart.click(main, "Test print")
        // PRINT is the TSPL command that prints the buffered label, so waiting on it covers the
        // whole job; the message shows what did arrive if it never comes.
        assertTrue("printer got: ${printer.text()}", AppStart.waitUntil { printer.text().contains("PRINT") })
        val tspl = printer.text()
        // SIZE sets the label size and CLS clears the image buffer, both expected in the same job
        // ahead of PRINT.
        assertTrue(tspl, tspl.contains("SIZE ") && tspl.contains("CLS"))
    }

    /** The printer name dialog, its edit cancelled, shows the confirmed name again when reopened. */
    @Test
    fun reopenedNameDialogShowsTheConfirmedName() {
        AppStart.rebind()
        val main = AppStart.signIn()
        PrintKit.openPrinterPage(main, mode = 1)
        // Adding a printer from the label tab starts TagPrinterDetailActivity; started returns its
        // intent, and the !! fails the test if none was started.
        AppStart.clickText(main, main.getString(R.string.print_add_printer))
        val detail = AppStart.start(PrintKit.started(TagPrinterDetailActivity::class.java.name)!!)
        val kitchen = detail.getString(R.string.print_kitchen_printer)
        // Opens the name picker; this click and the next two pick the kitchen name and confirm it.
        AppStart.clickText(detail, detail.getString(R.string.print_eg_printer))
        AppStart.clickText(detail, kitchen)
        AppStart.clickText(detail, detail.getString(R.string.common_confirm))
        // Reopens the picker from the now shown kitchen name, picks the cashier name and cancels,
        // which must leave the kitchen name in place.
        AppStart.clickText(detail, kitchen)
        AppStart.clickText(detail, detail.getString(R.string.print_cashier_printer))
        AppStart.clickText(detail, detail.getString(R.string.common_cancel))
        AppStart.clickText(detail, kitchen)
        // The screen text must hold the kitchen name wrapped in brackets, showing the reopened
        // dialog kept the confirmed choice and not the cancelled one.
        assertTrue(AppStart.screenText(detail).toString(), "[$kitchen]" in AppStart.screenText(detail))
    }

    /** A saved label printer tapped in the list opens with its name, and saving it keeps it the one printer at its address. */
    @Test
    fun tappedLabelPrinterOpensWithItsName() {
        AppStart.rebind()
        val main = AppStart.signIn()
        val dao = AppDatabase.getInstance(AppStart.app).printerDao()
        // An address of its own, so the finally block can delete exactly this row by sn.
        val sn = "127.0.0.9"
        runBlocking {
            dao.insertPrinter(PrinterEntity(sn = sn, name = "Shelf labels", shop_id = AppStart.shop.shopId, printer_type = "lan",
                language = "tspl", print_width = 40, feed_length = 30, create_at = System.currentTimeMillis()))
        }
        try {
            PrintKit.openPrinterPage(main, mode = 1)
            assertTrue(AppStart.waitUntil { PrintKit.shows(main, "Shelf labels") })
            AppStart.clickText(main, "Shelf labels")
            val detail = AppStart.start(PrintKit.started(TagPrinterDetailActivity::class.java.name)!!)
            AppStart.clickText(detail, detail.getString(R.string.print_basic_information))
            val named = AppStart.waitUntil { PrintKit.shows(detail, "Shelf labels") }
            assertTrue(AppStart.screenText(detail).toString(), named)
            AppStart.clickText(detail, detail.getString(R.string.common_save))
            // Saving closes the page; waiting for isFinishing makes sure the save ran before the
            // table is read.
            assertTrue(AppStart.waitUntil { detail.isFinishing })
            // Rows are nullable here, hence the safe calls; filtering by sn keeps only rows at
            // this address.
            val saved = runBlocking { dao.listPrintersByShop(AppStart.shop.shopId) }.filter { it?.sn == sn }
            // Exactly one name: a save that added a second row at the address, or renamed it,
            // fails here.
            assertEquals(listOf("Shelf labels"), saved.map { it?.name })
        } finally {
            // Runs even when an assertion fails, so the row does not outlive the test.
            runBlocking { dao.deletePrinterBySn(AppStart.shop.shopId, sn) }
        }
    }

    /**
     * Tags of an online order printed while the label printer is still off: its first connect is refused, the printer comes
     * on before the first retry (3 s later), and the label then prints.
     */
    @Test
    fun orderTagPrintsOnceTheLabelPrinterComesOn() {
        AppStart.rebind()
        // Binds a free port and closes it at once, so nothing listens there and the app's first
        // connect is refused.
        val port = ServerSocket(0).use { it.localPort }
        // Address and port in one sn, comma separated, unlike the first test's bare address.
        val sn = "127.0.0.1,$port"
        // Order OP6201 with pick-up code L62 goes onto both the delivery and the history
        // endpoints; it is opened from home by L62 below.
        DeliveryEndpoints.addOrder(AppStart.backend, AppStart.shop.shopId, JsonParser.parseString("""{"order_id":"OP6201",
            "meal_number":"L62","delivery_method":"self_pick_up","paid_status":"paid","fare":{"total_price":800},
            "dishes_item_info":{"items":[{"id":"i1","name":"Pho","quantity":"1"}]}}""").asJsonObject)
        OrderHistoryEndpoints.addOrder(AppStart.backend, HistoryOrder("OP6201", AppStart.shop.shopId, type = "self_pick_up",
            pickUpCode = "L62", dishes = listOf(HistoryDish("i1", "Pho", 1, 800))))
        val main = AppStart.signIn()
        val dao = AppDatabase.getInstance(AppStart.app).printerDao()
        runBlocking {
            dao.insertPrinter(PrinterEntity(sn = sn, name = "Kitchen labels", shop_id = AppStart.shop.shopId, printer_type = "lan",
                language = "tspl", print_width = 40, feed_length = 30, create_at = System.currentTimeMillis(),
                print_setting = PrinterSetting(kitchen_setting_list = listOf(KitchenSetting(receipt_setting = listOf(ReceiptSetting("kitchen_preparation", 1)))))))
        }
        try {
            val detail = DeliveryTestKit.openFromHome(main, "L62")
            DeliveryTestKit.waitForText(detail, "Print receipt")
            DeliveryTestKit.press(detail, "Print receipt")
            AppStart.clickText(detail, "Print tag")
            // Once the connector has registered the printer, the app has begun reaching for it
            // while the port is still closed.
            assertTrue(AppStart.waitUntil { PrinterConnector.connectedPrinters.containsKey(sn) })
            // A condition that never holds, so this only waits out its whole limit, keeping the
            // port closed past the first refused attempt.
            AppStart.waitUntil(1) { false }
            val printer = PrinterStandIn().apply { start(port) }
            // A limit of 20 instead of the default, to leave room for the retry delay before the
            // label arrives.
            assertTrue("printer got: ${printer.text()}", AppStart.waitUntil(20) { printer.text().contains("PRINT") })
        } finally {
            // the other case lists the shop's label printers: this one leaves none behind
            runBlocking { dao.deletePrinterBySn(AppStart.shop.shopId, sn) }
        }
    }
}
