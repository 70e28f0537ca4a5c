package com.fensaren.module_order.common_order

import android.app.Activity
import android.view.KeyCharacterMap
import android.view.KeyEvent
import backend.OrderEndpoints
import backend.ShopEndpoints
import backend.TakenOrder
import backend.TableEndpoints
import com.fensaren.module_home.new_ui.Screen
import com.fensaren.module_order.R
import com.fensaren.module_order_list.HistoryKit
import com.fensaren.orderpin.AppStart
import com.fensaren.orderpin.AppStartRunner
import com.fensaren.orderpin.main.ui.signedInMain
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/**
 * A new order taken by taps on the home's embedded order page (two in a row) and on a table's order page, seats
 * on and "only in stock" shown: a dish with two add-ons, an open-price dish, a dish sold by weight and a dish on seat 2,
 * sent by "Place send" with the guests as diners; the sold-out dish is listed nowhere.
 */
@RunWith(AppStartRunner::class)
@Config(qualifiers = AppStart.SCREEN)
class NewOrderTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun seed() {
            val shop = AppStart.shop.shopId
            OrderEndpoints.setMenu(AppStart.backend, shop, OrderingSetup.fullMenu().apply {
                this[0].asJsonObject["dishes_list"].asJsonArray.add(JsonParser.parseString(
                    """{"id":"d6","name":"Tomato Soup","spec_type":"single","status":"on_sale","stock_status":"out_of_stock_today","dishes_code":"106",
                      "category_list":[{"id":"c1","name":"Mains"}],"sku_list":[{"id":"k6","price_in_cents":500,"spec":{"name":"Regular"}}]}"""))
            })
            OrderEndpoints.state(AppStart.backend).dishSettings[shop] = JsonParser.parseString("""{"sale_status":"only_in_stock"}""").asJsonObject
            ShopEndpoints.setSetting(AppStart.backend, ShopEndpoints.OPERATE_SETTING, shop, JsonParser.parseString(
                """{"order_setting":{"requires_guest_count":true,"order_by_seat":true}}""").asJsonObject)
            TableEndpoints.addTable(AppStart.backend, shop, TableEndpoints.addGroup(AppStart.backend, shop, "Hall"), "S1", id = "id-S1")
        }
    }

    private fun shows(page: Activity, vararg texts: String) =
        assertTrue(AppStart.screenText(page).toString(), Screen.shows(page, *texts))

    /** Fried Rice with Egg and Cheese, Catch of the Day at 18.00, 1.5 kg of Sliced Ham, Beef Noodles on seat 2; "Place send". */
    private fun order(page: Activity, guests: Int): TakenOrder {
        val orders = OrderEndpoints.state(AppStart.backend).orders
        val before = orders.keys.toSet()
        shows(page, "Fried Rice", "Sliced Ham", page.getString(R.string.new_print_guests), "$guests")
        assertFalse(AppStart.screenText(page).contains("Tomato Soup")) // sold out
        HistoryKit.tap(page, "Fried Rice") // a finger's touch: nothing may cover the page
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
        val seat2 = page.getString(R.string.seat_order_seat) + " 2"
        shows(page, seat2)
        OrderingSetup.tap(page, seat2)
        OrderingSetup.tapDish(page, null, "Beef Noodles")
        // the cart lists each seat's dishes: the name on the dish grid and on the cart
        for (dish in listOf("Fried Rice", "Beef Noodles")) assertEquals(AppStart.screenText(page).toString(), 2,
            AppStart.screenText(page).count { it == dish })
        OrderingSetup.tap(page, page.getString(R.string.place_send))
        assertTrue("no order: ${AppStart.screenText(page)}", OrderingSetup.until(page) { orders.keys.any { it !in before } })
        val order = orders.values.single { it.orderId !in before }
        val dishes = order.rounds.single().dishes.associateBy { it.name }
        val toppings = dishes.getValue("Fried Rice").extraNeeding.flatMap { it.asJsonObject["values"].asJsonArray.map { v -> v.asString } }
        assertEquals(listOf("v1", "v2"), toppings)
        assertEquals(900L + 150 + 100, dishes.getValue("Fried Rice").unitPrice)
        assertEquals(true to 1800L, dishes.getValue("Catch of the Day").let { it.isOpenPrice to it.unitPrice })
        assertEquals(1.5, dishes.getValue("Sliced Ham").weight!!, 0.0001)
        assertEquals("2", dishes.getValue("Beef Noodles").seatNumber)
        assertEquals(guests, order.numberOfDiners)
        return order
    }

    @Test
    fun embeddedPageSendsToppingsOpenPriceWeightAndASeatWithTwoGuests() {
        val main = signedInMain() // its set-up loads the shop's settings, the dish display setting too
        shows(main, "New order")
        AppStart.clickText(main, "New order")
        shows(main, main.getString(R.string.new_print_guests))
        repeat(2) { OrderingSetup.tap(main, "+") } // two guests, from none
        assertEquals(4, order(main, 2).rounds.single().dishes.size)
        shows(main, main.getString(R.string.order_empty_tips)) // the cart is emptied for the next order
        assertTrue("the loading cover stays", OrderingSetup.until(main) { "Loading" !in AppStart.screenText(main) })
        assertEquals(4, order(main, 2).rounds.single().dishes.size) // and a second order is taken the same way
        // "only in stock": the sold-out Tomato Soup is in no category (Mains) and no search
        OrderingSetup.tap(main, "Mains")
        assertTrue(OrderingSetup.until(main) { AppStart.screenText(main).let { "Beef Noodles" in it && "Catch of the Day" !in it } })
        AppStart.click(main, "order_search")
        OrderingSetup.typeInDialog(main, "o")
        assertTrue(AppStart.screenText(main).toString(), OrderingSetup.until(main) { AppStart.screenText(main).let { "Beef Noodles" in it && "Fried Rice" !in it } })
        assertFalse(AppStart.screenText(main).contains("Tomato Soup"))
        // the sold-out Tomato Soup scanned in (a scan gun types its code and Enter) is refused: no order, the cart keeps it
        AppStart.clickText(main, main.getString(R.string.common_confirm)) // the search closes
        val orders = OrderEndpoints.state(AppStart.backend).orders.keys.toSet()
        KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents("106".toCharArray()).filter { it.action == KeyEvent.ACTION_DOWN }
            .map { it.keyCode }.plus(KeyEvent.KEYCODE_ENTER).forEach { code ->
                listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP).forEach { main.dispatchKeyEvent(KeyEvent(it, code)) }
            }
        assertTrue(AppStart.screenText(main).toString(), OrderingSetup.until(main) { "Tomato Soup" in AppStart.screenText(main) })
        OrderingSetup.tap(main, main.getString(R.string.place_send))
        assertTrue("the loading cover stays", OrderingSetup.until(main) { "Loading" !in AppStart.screenText(main) })
        assertEquals(orders, OrderEndpoints.state(AppStart.backend).orders.keys.toSet())
        shows(main, "Tomato Soup", main.getString(R.string.place_send))
        assertFalse(AppStart.screenText(main).toString(), main.getString(R.string.order_success) in AppStart.screenText(main).joinToString())
    }

    @Test
    fun tableOrderWithThreeGuestsSendsThreeDinersAndADishOnSeat2() {
        val main = signedInMain()
        shows(main, "Tables")
        AppStart.clickText(main, "Tables")
        shows(main, "S1")
        AppStart.clickText(main, "S1")
        shows(main, "+")
        repeat(2) { AppStart.clickText(main, "+") } // three guests
        AppStart.clickText(main, "Confirm")
        val page = OrderingSetup.started(CommonOrderActivity::class.java)
        shows(page, "Fried Rice") // and no dialog of its own: cancel order, the bar tab's pre-auth notice
        val dialogs = listOf(R.string.cancel_order, R.string.bar_tab_order_has_exceeded_pre_auth).map { page.getString(it) }
        assertTrue(AppStart.screenText(page).toString(), AppStart.screenText(page).none { it in dialogs })
        assertEquals("id-S1", order(page, 3).tableId)
    }
}
