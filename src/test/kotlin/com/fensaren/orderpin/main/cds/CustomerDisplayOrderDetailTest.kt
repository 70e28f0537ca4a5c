/*
 * Two Robolectric tests check what the attached customer display shows for an order's detail page.
 * Each resets the app with rebind, attaches the display kit, and adds an order straight into the
 * backend through OrderEndpoints, marked confirmed. Each then reaches OrderDetailActivity and
 * polls with OrderingSetup.until before it reads the display's texts. The first opens the page
 * directly through OrderNavigator. The second turns bar tabs on, links a tab record to the order,
 * and walks from the main screen through the bar tab list.
 */
package com.fensaren.orderpin.main.cds

import app.order.route.OrderNavigator
import backend.BarTabRec
import backend.OrderEndpoints
import backend.TableEndpoints
import com.fensaren.module_home.new_ui.Screen
import com.fensaren.module_order.common_order.OrderingSetup
import com.fensaren.module_order.orderDetail.OrderDetailActivity
import com.fensaren.module_table.bar_tab.BarTabListActivity
import com.fensaren.orderpin.AppStart
import com.fensaren.orderpin.AppStartRunner
import com.google.gson.JsonParser
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/**
 * An open table order's page with a customer display: once the order is loaded the display shows the order's page
 * under the shop's name with member login and sign-up; a bar tab's order, opened from the bar tab list, shows the
 * tab's name as the notes under its cart.
 */
@RunWith(AppStartRunner::class)
@Config(qualifiers = AppStart.SCREEN)
class CustomerDisplayOrderDetailTest {

    /**
     * The seeded dishes are shared by both tests; the dish d2 with sku k2 ordered in each is
     * expected to show as "Beef Noodles".
     */
    companion object {
        @JvmStatic
        @BeforeClass
        fun seed() = OrderingSetup.seed()
    }

    @Test
    fun orderPageShowsTheShopsMemberPageOnTheDisplay() {
        AppStart.rebind()
        CdsDisplayKit.attach()
        AppStart.signIn()
        val dishes = JsonParser.parseString("""[{"dishes_id":"d2","sku_id":"k2","quantity":1}]""").asJsonArray
        // apply sets the status on the returned record in place; round.orderId is then the id each
        // page is checked against.
        val round = OrderEndpoints.addSelfOrder(AppStart.backend, AppStart.shop.shopId, "t9", "9", dishes).apply { status = "confirmed" }
        // The table name "9" and table id "t9" match those the self order was added with.
        OrderNavigator.openOrderDetail("9", "UNPAID", round.orderId, "t9")
        val page = OrderingSetup.started(OrderDetailActivity::class.java)
        // The display is read only after the view model holds this order, since what it shows
        // follows the loaded order.
        assertTrue("order not shown", OrderingSetup.until(page) { page.orderDetailViewModel.orderDetail.value?.orderId == round.orderId })
        assertTrue("display: ${CdsDisplayKit.texts()}",
            CdsDisplayKit.shows(AppStart.shop.name, "Served by ${AppStart.cashier.nickname}", "Member login", "Sign up for membership"))
    }

    @Test
    fun barTabsOrderShowsTheTabsNameAsNotesOnTheDisplay() {
        AppStart.rebind()
        CdsDisplayKit.attach()
        // The setting is opened before sign-in; the main screen is then expected to offer the "Bar
        // tab" entry.
        TableEndpoints.setBarTabSetting(AppStart.backend, AppStart.shop.shopId, open = true)
        val dishes = JsonParser.parseString("""[{"dishes_id":"d2","sku_id":"k2","quantity":1}]""").asJsonArray
        // Empty table id and name: the order sits on no table, and only the bar tab below points
        // to it.
        val round = OrderEndpoints.addSelfOrder(AppStart.backend, AppStart.shop.shopId, "", "", dishes).apply { status = "confirmed" }
        // The tab record goes straight into the backend's state, naming it Alex and tying it to
        // the cashier and to this order.
        TableEndpoints.state(AppStart.backend).barTabs += BarTabRec("bt-alex", AppStart.shop.shopId, "Alex", AppStart.cashier.userId, orderId = round.orderId)
        val main = AppStart.signIn()
        assertTrue(AppStart.screenText(main).toString(), Screen.shows(main, "Bar tab"))
        AppStart.clickText(main, "Bar tab")
        val list = OrderingSetup.started(BarTabListActivity::class.java)
        assertTrue(AppStart.screenText(list).toString(), OrderingSetup.until(list) { AppStart.screenText(list).contains("Alex") })
        AppStart.clickText(list, "Alex")
        val page = OrderingSetup.started(OrderDetailActivity::class.java)
        assertTrue(AppStart.screenText(page).toString(), OrderingSetup.until(page) { "Beef Noodles" in AppStart.screenText(page) })
        // The dish is clicked on the page before the display is read for the dish and the tab's
        // name as notes.
        AppStart.clickText(page, "Beef Noodles")
        assertTrue("display: ${CdsDisplayKit.texts()}", CdsDisplayKit.shows("Beef Noodles", "Notes: Alex"))
    }
}
