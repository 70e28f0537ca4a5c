package com.fensaren.module_table.ui

import android.content.Intent
import backend.OrderEndpoints
import backend.TableEndpoints
import com.fensaren.data.table.model.EmptyPlaceOrderParamsModel
import com.fensaren.module_home.new_ui.Screen
import com.fensaren.module_order.common_order.OrderingSetup
import com.fensaren.module_order.orderDetail.OrderDetailActivity
import com.fensaren.module_table.ui.moveTable.MoveTableActivity
import com.fensaren.orderpin.AppStart
import com.fensaren.orderpin.AppStartRunner
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** The table plan and moving an order to another table, for a signed-in cashier. */
@RunWith(AppStartRunner::class)
@Config(qualifiers = AppStart.SCREEN)
class TablePlanTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun seed() {
            OrderingSetup.seed()
            val server = AppStart.backend
            val shop = AppStart.shop.shopId
            val group = TableEndpoints.addGroup(server, shop, "Hall")
            listOf("P1", "P2", "M1", "M2").forEach { TableEndpoints.addTable(server, shop, group, it, id = "id-$it") }
        }

        /** A guest's confirmed order at table [num]. */
        fun orderAt(num: String): String {
            val dishes = JsonParser.parseString("""[{"dishes_id":"d1","sku_id":"k1","quantity":1}]""").asJsonArray
            return OrderEndpoints.addSelfOrder(AppStart.backend, AppStart.shop.shopId, "id-$num", num, dishes).apply { status = "confirmed" }.orderId
        }
    }

    private fun next(): Intent {
        var next: Intent? = null
        assertTrue("nothing started", AppStart.waitUntil { AppStart.nextStarted()?.also { next = it } != null })
        return next!!
    }

    /** On the home's table plan a free table starts a new order for it, a table in use opens its order. */
    @Test
    fun tablePlanStartsAnOrderAtAFreeTableAndOpensABusyOne() {
        AppStart.rebind()
        val orderId = orderAt("P2")
        val main = AppStart.signIn()
        assertTrue(Screen.shows(main, "Tables"))
        AppStart.clickText(main, "Tables")
        assertTrue(AppStart.screenText(main).toString(), Screen.shows(main, "P1", "P2"))

        AppStart.clickText(main, "P1")
        val newOrder = next()
        assertEquals("com.fensaren.module_order.common_order.CommonOrderActivity", newOrder.component?.className)
        assertEquals("id-P1", (newOrder.getSerializableExtra("params") as EmptyPlaceOrderParamsModel).tableId)

        AppStart.clickText(main, "P2")
        val detail = next()
        assertEquals("com.fensaren.module_order.orderDetail.OrderDetailActivity", detail.component?.className)
        assertEquals(orderId, detail.getStringExtra("orderId"))
    }

    /**
     * The order page's "Transfer table" opens the move-table page (without the order's own table), which moves the order
     * to the table picked and closes; the order's page then names that table, and the table plan opens the order there.
     */
    @Test
    fun moveTableMovesTheOrderToThePickedTable() {
        AppStart.rebind()
        val orderId = orderAt("M1")
        val main = AppStart.signIn()
        assertTrue(Screen.shows(main, "Tables"))
        AppStart.clickText(main, "Tables")
        assertTrue(AppStart.screenText(main).toString(), Screen.shows(main, "M1"))
        AppStart.clickText(main, "M1")
        val detail = OrderingSetup.started(OrderDetailActivity::class.java)
        assertTrue(AppStart.screenText(detail).toString(), Screen.shows(detail, "Transfer table"))
        AppStart.clickText(detail, "Transfer table")
        val page = OrderingSetup.started(MoveTableActivity::class.java)
        assertTrue(AppStart.screenText(page).toString(), Screen.shows(page, "M2"))
        assertFalse("the order's own table offered", "M1" in AppStart.screenText(page))
        AppStart.clickText(page, "M2")
        assertTrue(AppStart.screenText(page).toString(), Screen.shows(page, "Confirm"))
        AppStart.clickText(page, "Confirm")
        assertTrue("not moved", AppStart.waitUntil { OrderEndpoints.state(AppStart.backend).orders.getValue(orderId).tableId == "id-M2" })
        assertTrue("the page stays open", AppStart.waitUntil { page.isFinishing })
        // the order's page names the new table in its header
        assertTrue(AppStart.screenText(detail).toString(), OrderingSetup.until(detail) { AppStart.screenText(detail).let { "M2" in it && "M1" !in it } })

        // the table plan shows the order on M2's card, which opens it
        assertTrue(AppStart.screenText(main).toString(), OrderingSetup.until(main) { AppStart.screenText(main).let { it.getOrNull(it.indexOf("M2") + 1)?.trim() == "12.50" } })
        AppStart.clickText(main, "M2")
        val moved = OrderingSetup.started(OrderDetailActivity::class.java)
        assertEquals(orderId, moved.intent.getStringExtra("orderId"))
        assertTrue(AppStart.screenText(moved).toString(), OrderingSetup.until(moved) { "1 ×" in AppStart.screenText(moved) })
    }
}
