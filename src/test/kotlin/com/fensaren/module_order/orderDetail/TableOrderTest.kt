package com.fensaren.module_order.orderDetail

import backend.OrderEndpoints
import backend.OrderHistoryEndpoints
import backend.PrinterEndpoints
import backend.ShopEndpoints
import backend.TableEndpoints
import com.fensaren.export_db.AppDatabase
import com.fensaren.export_db.entity.KitchenSetting
import com.fensaren.export_db.entity.PrinterEntity
import com.fensaren.export_db.entity.PrinterSetting
import com.fensaren.export_db.entity.ReceiptSetting
import com.fensaren.module_checkout.BillActivity
import com.fensaren.module_home.new_ui.Screen
import com.fensaren.module_order.common_order.OrderingSetup
import com.fensaren.module_printer.PrintKit
import com.fensaren.orderpin.AppStart
import com.fensaren.orderpin.AppStartRunner
import com.fensaren.orderpin.R
import com.fensaren.orderpin.main.ui.Pushes
import com.fensaren.orderpin.main.ui.openEntry
import com.google.gson.JsonParser
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/**
 * An open table order, opened from the table plan on its page (/module_order/order_detail): its cart, two more
 * dishes, guests (which the table plan shows at once), urge, a dish returned, checkout, converted to take-away and
 * cancelled, each by taps.
 */
@RunWith(AppStartRunner::class)
@Config(qualifiers = AppStart.SCREEN)
class TableOrderTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun seed() {
            OrderingSetup.seed()
            val shop = AppStart.shop.shopId
            ShopEndpoints.setSetting(AppStart.backend, ShopEndpoints.SHOP_SETTING, shop,
                JsonParser.parseString("""{"setting":{"provide_services":["in_store","take_away"]}}""").asJsonObject)
            val hall = TableEndpoints.addGroup(AppStart.backend, shop, "Hall")
            TableEndpoints.addTable(AppStart.backend, shop, hall, "T9", id = "id-T9")
            TableEndpoints.addTable(AppStart.backend, shop, hall, "T8", id = "id-T8")
            Pushes.start()
        }

        @JvmStatic
        @AfterClass
        fun stopServers() = Pushes.stop()
    }

    @Test
    fun dishesGuestsReturnConvertAndCancelReachTheBackend() {
        val dishes = JsonParser.parseString("""[{"dishes_id":"d2","sku_id":"k2","quantity":1}]""").asJsonArray
        val round = OrderEndpoints.addSelfOrder(AppStart.backend, AppStart.shop.shopId, "id-T9", "T9", dishes, diners = 3).apply { status = "confirmed" }
        val order = OrderEndpoints.state(AppStart.backend).orders.getValue(round.orderId)
        val main = Pushes.signedIn()
        assertTrue(Screen.shows(main, "Tables"))
        AppStart.clickText(main, "Tables")
        assertTrue(AppStart.screenText(main).toString(), Screen.shows(main, "T9"))
        AppStart.clickText(main, "T9")
        var page = OrderingSetup.started(OrderDetailActivity::class.java)
        fun shows(vararg texts: String) = assertTrue(AppStart.screenText(page).toString(),
            OrderingSetup.until(page) { AppStart.screenText(page).containsAll(texts.toList()) })
        // the cart panel: the ordered round and the guests
        shows("1 ×", "Fried Rice", "3", "Beef Noodles")

        // two more dishes from the menu, sent to the kitchen
        AppStart.clickText(page, "Beef Noodles")
        AppStart.clickText(page, "Beef Noodles")
        shows("Place order")
        AppStart.clickText(page, "Place order")
        assertTrue("still loading: ${AppStart.screenText(page)}", OrderingSetup.until(page) { "Loading" !in AppStart.screenText(page) })
        assertTrue("no dishes added", OrderingSetup.until(page) { order.rounds.any { r -> r.dishes.any { it.name == "Beef Noodles" && it.quantity == 2 } } })

        // guests 3 -> 5
        AppStart.clickText(page, "3")
        shows("+")
        AppStart.clickText(page, "+")
        AppStart.clickText(page, "+")
        AppStart.clickText(page, "Confirm")
        assertTrue("guests", OrderingSetup.until(page) { order.numberOfDiners == 5 })
        // the table plan shows the table's guests as the order now has them (the backend's push reloads it)
        assertTrue(AppStart.screenText(main).toString(), OrderingSetup.until(main) { AppStart.screenText(main).let { it.getOrNull(it.indexOf("T9") + 1) == "5" } })
        // with a dish in the cart and not sent, "<" asks first, alone: its Cancel keeps the page, its Confirm leaves
        AppStart.clickText(page, "Beef Noodles")
        shows("Place order")
        AppStart.clickText(page, "<")
        shows("Bar tab notice", "Bar tab cart has dish tips")
        assertTrue(AppStart.screenText(page).toString(), "Bar tab cancel order failed" !in AppStart.screenText(page))
        AppStart.clickText(page, "Cancel")
        assertTrue(AppStart.screenText(page).toString(), OrderingSetup.until(page) { "Bar tab notice" !in AppStart.screenText(page) })
        assertTrue("the page left", !page.isFinishing)
        // the header's "<" closes the page; the table plan opens it again
        AppStart.clickText(page, "<")
        shows("Bar tab notice")
        AppStart.clickText(page, "Confirm")
        assertTrue("the page stays open", OrderingSetup.until(page) { page.isFinishing })
        AppStart.clickText(main, "T9")
        page = OrderingSetup.started(OrderDetailActivity::class.java)
        shows("Urge")
        // the order as the order history holds it (each change to the order writes it anew)
        fun history() = OrderHistoryEndpoints.state(AppStart.backend).orders.getValue(order.orderId)
        AppStart.clickText(page, "Urge")
        assertTrue("urge", OrderingSetup.until(page) { history().urged })

        // one Fried Rice goes back, for the reason picked
        shows("1 ×")
        AppStart.clickText(page, "1 ×")
        shows("Order cancel product", "Order cancel dont wanna eat")
        AppStart.clickText(page, "Order cancel dont wanna eat")
        AppStart.clickText(page, "Order cancel product")
        AppStart.clickText(page, "Confirm")
        assertTrue("no dish returned", OrderingSetup.until(page) { round.dishes.single().status == "food_back" })
        assertEquals("do_not_wanna_eat", OrderEndpoints.state(AppStart.backend).dishReturns.single()["reason"].asString)

        // "Order checkout", once the page has reloaded, opens the order's bill page
        assertTrue("still loading", OrderingSetup.until(page) { "Loading" !in AppStart.screenText(page) })
        AppStart.clickText(page, "Order checkout")
        assertTrue("no bill page", OrderingSetup.until(page) { generateSequence { AppStart.nextStarted() }
            .any { it.component?.className == BillActivity::class.java.name && it.getStringExtra("orderId") == order.orderId } })

        // converted to take-away, then cancelled from the more menu
        AppStart.clickText(page, "...")
        shows("Change order type")
        AppStart.clickText(page, "Change order type")
        AppStart.clickText(page, "Yes")
        assertTrue("not converted", OrderingSetup.until(page) { order.type == "take-away" && order.tableId == null })
        AppStart.clickText(page, "...")
        shows("Cancel")
        AppStart.clickText(page, "Cancel")
        AppStart.clickText(page, "Confirm")
        assertTrue("cancel", OrderingSetup.until(page) { history().status == "CANCELLED" })
    }

    /** The order's "Print dish list" prints the picked dish's kitchen ticket on the connected LAN kitchen printer. */
    @Test
    fun dishListPrintsOnTheConnectedKitchenPrinter() {
        val shop = AppStart.shop.shopId
        val printer = PrintKit.lanPrinter()
        val kitchen = KitchenSetting(receipt_setting = listOf(ReceiptSetting("kitchen_preparation", 1)))
        runBlocking { AppDatabase.getInstance(AppStart.app).printerDao().insertPrinter(PrinterEntity(sn = "127.0.0.1", name = "Kitchen",
            shop_id = shop, printer_type = "lan", print_setting = PrinterSetting(kitchen_setting_list = listOf(kitchen)))) }
        PrinterEndpoints.putTemplateDetail(AppStart.backend, shop, "kitchen_preparation", JsonParser.parseString(
            """{"template_type":"kitchen_preparation","components":[{"type":"text","value":"Kitchen #{table_name}"},{"type":"cut"}]}""").asJsonObject)
        val dishes = JsonParser.parseString("""[{"dishes_id":"d2","sku_id":"k2","quantity":1}]""").asJsonArray
        val round = OrderEndpoints.addSelfOrder(AppStart.backend, shop, "id-T8", "T8", dishes).apply { status = "confirmed" }
        PrinterEndpoints.putPrintContent(AppStart.backend, shop, round.orderId, JsonParser.parseString("""{"order":{"table_name":"T8"}}""").asJsonObject)
        val main = Pushes.signedIn()
        // the printer settings page connects the shop's printers
        PrintKit.openPrinterPage(main)
        assertTrue(AppStart.screenText(main).toString(), AppStart.waitUntil { PrintKit.shows(main, "Printer connected") })
        openEntry(main, R.drawable.ic_work_bench_pos) // the workbench's Home
        AppStart.clickText(main, "Tables")
        assertTrue(AppStart.screenText(main).toString(), OrderingSetup.until(main) { Screen.shows(main, "T8") })
        AppStart.clickText(main, "T8")
        val page = OrderingSetup.started(OrderDetailActivity::class.java)
        assertTrue(AppStart.screenText(page).toString(), OrderingSetup.until(page) { "Fried Rice" in AppStart.screenText(page) })
        AppStart.clickText(page, "...")
        AppStart.clickText(page, "Print receipt")
        AppStart.clickText(page, "Print dish list")
        AppStart.clickText(page, "Fried Rice x1")
        AppStart.clickText(page, "Confirm")
        assertTrue("printer got: ${printer.text()}", AppStart.waitUntil(15) { printer.text().contains("Kitchen T8") })
    }
}
