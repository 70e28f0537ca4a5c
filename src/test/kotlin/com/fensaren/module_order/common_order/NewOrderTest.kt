package com.fensaren.module_order.common_order

import android.app.Activity
import backend.OrderEndpoints
import backend.ShopEndpoints
import backend.TakenOrder
import backend.TableEndpoints
import com.fensaren.module_home.new_ui.Screen
import com.fensaren.module_order.R
import com.fensaren.orderpin.AppStart
import com.fensaren.orderpin.AppStartRunner
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/**
 * J18: a new order taken by taps on the home's embedded order page and on a table's order page: a dish with two
 * add-ons, an open-price dish, a dish sold by weight and (at a table, seats on) a dish on seat 2, sent by "Place send".
 */
@RunWith(AppStartRunner::class)
@Config(qualifiers = AppStart.SCREEN)
class NewOrderTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun seed() {
            val shop = AppStart.shop.shopId
            OrderEndpoints.setMenu(AppStart.backend, shop, OrderingSetup.fullMenu())
            ShopEndpoints.setSetting(AppStart.backend, ShopEndpoints.OPERATE_SETTING, shop, JsonParser.parseString(
                """{"order_setting":{"requires_guest_count":true,"order_by_seat":true}}""").asJsonObject)
            TableEndpoints.addTable(AppStart.backend, shop, TableEndpoints.addGroup(AppStart.backend, shop, "Hall"), "S1", id = "id-S1")
        }
    }

    private fun shows(page: Activity, vararg texts: String) =
        assertTrue(AppStart.screenText(page).toString(), Screen.shows(page, *texts))

    /** Fried Rice with Egg and Cheese, Catch of the Day at 18.00, 1.5 kg of Sliced Ham, then [more]; "Place send". */
    private fun order(page: Activity, more: () -> Unit = {}): TakenOrder {
        val orders = OrderEndpoints.state(AppStart.backend).orders
        val before = orders.keys.toSet()
        shows(page, "Fried Rice", "Sliced Ham")
        OrderingSetup.tapDish(page, null, "Fried Rice")
        shows(page, "Egg", "Cheese")
        OrderingSetup.tap(page, "Egg")
        OrderingSetup.tap(page, "Cheese")
        OrderingSetup.tap(page, page.getString(R.string.add_to_cart))
        OrderingSetup.tapDish(page, null, "Catch of the Day")
        OrderingSetup.tap(page, page.getString(R.string.common_open_price))
        listOf("1", "8", "0", "0", page.getString(R.string.calculator_done)).forEach { AppStart.clickText(page, it) } // 18.00
        OrderingSetup.tap(page, page.getString(R.string.add_to_cart))
        OrderingSetup.tapDish(page, null, "Sliced Ham") // no scale: the weight keypad opens
        listOf("1", "5", "0", "0", page.getString(R.string.calculator_done)).forEach { OrderingSetup.tap(page, it) } // 1.500 kg
        OrderingSetup.tap(page, page.getString(R.string.add_to_cart))
        more()
        OrderingSetup.tap(page, page.getString(R.string.place_send))
        assertTrue("no order: ${AppStart.screenText(page)}", OrderingSetup.until(page) { orders.keys.any { it !in before } })
        val order = orders.values.single { it.orderId !in before }
        val dishes = order.rounds.single().dishes.associateBy { it.name }
        val toppings = dishes.getValue("Fried Rice").extraNeeding.flatMap { it.asJsonObject["values"].asJsonArray.map { v -> v.asString } }
        assertEquals(listOf("v1", "v2"), toppings)
        assertEquals(900L + 150 + 100, dishes.getValue("Fried Rice").unitPrice)
        assertEquals(true to 1800L, dishes.getValue("Catch of the Day").let { it.isOpenPrice to it.unitPrice })
        assertEquals(1.5, dishes.getValue("Sliced Ham").weight!!, 0.0001)
        return order
    }

    @Test
    fun embeddedPageSendsToppingsOpenPriceAndWeight() {
        AppStart.rebind()
        val main = AppStart.signIn()
        shows(main, "New order")
        AppStart.clickText(main, "New order")
        val order = order(main)
        assertEquals(3, order.rounds.single().dishes.size)
        shows(main, main.getString(R.string.order_empty_tips)) // the cart is emptied for the next order
    }

    @Test
    fun tableOrderSendsADishOnSeat2() {
        AppStart.rebind()
        val main = AppStart.signIn()
        shows(main, "Tables")
        AppStart.clickText(main, "Tables")
        shows(main, "S1")
        AppStart.clickText(main, "S1")
        shows(main, "+")
        AppStart.clickText(main, "+") // two guests
        AppStart.clickText(main, "Confirm")
        val page = OrderingSetup.started(CommonOrderActivity::class.java)
        shows(page, "Fried Rice") // and no dialog of its own: cancel order, the bar tab's pre-auth notice
        val dialogs = listOf(R.string.cancel_order, R.string.bar_tab_order_has_exceeded_pre_auth).map { page.getString(it) }
        assertTrue(AppStart.screenText(page).toString(), AppStart.screenText(page).none { it in dialogs })
        val order = order(page) {
            val seat2 = page.getString(R.string.seat_order_seat) + " 2"
            shows(page, seat2)
            OrderingSetup.tap(page, seat2)
            OrderingSetup.tapDish(page, null, "Beef Noodles")
        }
        assertEquals("id-S1", order.tableId)
        assertEquals("2", order.rounds.single().dishes.single { it.name == "Beef Noodles" }.seatNumber)
    }
}
