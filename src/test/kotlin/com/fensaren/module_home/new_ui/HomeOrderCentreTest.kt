/*
 * Seeds the backend once per class with orders, one table group and one delivery order, then
 * checks the home order centre on the main screen. The orders are two unpaid, one paid and one
 * platform order. The private helpers find the HomeFragment, wait for texts through Screen.shows,
 * and wait for the next started Intent. Screen.shows lays out the Compose roots on each turn. One
 * test covers type filters, search, opening an order and quick checkout, including for a cashier
 * without check_out. The other switches the home content between the order centre, a new order and
 * the table plan.
 */
package com.fensaren.module_home.new_ui

import android.app.Activity
import androidx.fragment.app.FragmentActivity
import backend.DeliveryEndpoints
import backend.HistoryOrder
import backend.LoginEndpoints
import backend.OrderHistoryEndpoints
import backend.TableEndpoints
import backend.UserRecord
import com.fensaren.module_order.R
import com.fensaren.module_order.common_order.CommonOrderFragment
import com.fensaren.module_table.ui.tableList.TableFragment
import com.fensaren.orderpin.AppStart
import com.fensaren.orderpin.AppStartRunner
import com.google.gson.JsonParser
import com.fensaren.module_home.new_ui.view.searchOrders
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** The home order centre (HomeFragment, /module_home/new_home_page) on the main screen of a signed-in cashier. */
@RunWith(AppStartRunner::class)
@Config(qualifiers = AppStart.SCREEN)
class HomeOrderCentreTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun startBackend() {
            val server = AppStart.backend
            val shop = AppStart.shop.shopId
            OrderHistoryEndpoints.addOrder(server, HistoryOrder("HO-1", shop, status = "UNPAID", tableNum = "T7", isTableOrder = true))
            // HO-2 is the only unpaid take-away order, so "#A12" and "Print takeaway (1)" both
            // refer to it.
            OrderHistoryEndpoints.addOrder(server, HistoryOrder("HO-2", shop, type = "take-away", status = "UNPAID", pickUpCode = "A12"))
            TableEndpoints.addGroup(server, shop, "Terrace", "HG1")
            TableEndpoints.addTable(server, shop, "HG1", "H1", "HT1")
            // HO-3 is paid, so it must stay out of the ongoing list; the "#A10" assert checks
            // this.
            OrderHistoryEndpoints.addOrder(server, HistoryOrder("HO-3", shop, type = "take-away", status = "PAID", pickUpCode = "A10"))
            DeliveryEndpoints.addOrder(server, shop, JsonParser.parseString("""{"order_id":"HP-1","platform":"ubereats","platform_name":"Uber Eats","meal_number":"U15","status":"preparing"}""").asJsonObject)
        }
    }

    /**
     * single() fails the test if the main screen holds no HomeFragment or more than one.
     */
    private fun home(main: Activity): HomeFragment =
        (main as FragmentActivity).supportFragmentManager.fragments.filterIsInstance<HomeFragment>().single()

    private fun shows(main: Activity, vararg texts: String) = Screen.shows(main, *texts)

    /**
     * This returns the first Intent that nextStarted() yields within the wait. It fails with
     * "nothing started" when none comes.
     */
    private fun next(): android.content.Intent {
        var next: android.content.Intent? = null
        assertTrue("nothing started", AppStart.waitUntil { AppStart.nextStarted()?.also { next = it } != null })
        return next!!
    }

    /** The ongoing orders by type (a platform's tile named for its platform), a search, one opened, one sent to quick checkout. */
    @Test
    fun ongoingOrdersByTypeSearchOpenAndQuickCheckout() {
        AppStart.rebind()
        val main = AppStart.signIn()
        assertTrue("the order centre shows ${AppStart.screenText(main)}", shows(main, "T7", "#A12", "All (2)", "Uber Eats"))
        assertFalse("a paid order is not ongoing", "#A10" in AppStart.screenText(main))

        AppStart.clickText(main, "Print takeaway (1)")
        // The take-away filter must leave "#A12" and drop the table order "T7".
        assertTrue(Screen.settle(main) { AppStart.screenText(main).let { "#A12" in it && "T7" !in it } })

        // The search is opened through the view model's searchOrders extension, not by a tap.
        // settle then runs for its full two seconds.
        HomeFragment.homeViewModelOf(home(main)).searchOrders()
        Screen.settle(main, 2)
        AppStart.type(main, "T7")
        // The keyboard's action key submits the typed "T7". The result must keep T7 and hide
        // "#A12".
        Screen.imeAction(main)
        assertTrue("the search shows ${AppStart.screenText(main)}",
            Screen.settle(main) { AppStart.screenText(main).let { "T7" in it && "#A12" !in it } })
        AppStart.clickText(main, "Cancel")
        assertTrue(shows(main, "#A12"))

        // A single tap on the take-away tile starts the order detail for HO-2.
        Screen.tap(main, "#A12")
        val detail = next()
        assertEquals("com.fensaren.module_order.orderDetail.OrderDetailActivity", detail.component?.className)
        assertEquals("HO-2", detail.getStringExtra("orderId"))

        // Two taps, each a down and up 40 ms apart, count as a double tap. This sends HO-2 to
        // quick checkout, the BillActivity.
        Screen.tap(main, "#A12", times = 2)
        val checkout = next()
        assertEquals("com.fensaren.module_checkout.BillActivity", checkout.component?.className)
        assertEquals("HO-2", checkout.getStringExtra("orderId"))

        // a cashier without check_out: quick checkout opens no bill, its notice says why
        val clerk = AppStart.signIn(LoginEndpoints.addUser(AppStart.backend, UserRecord("4915", "clerk15@start.test", "clerk-2024",
            AppStart.shop.shopId, "Kim", "cashier", (AppStart.PERMISSIONS - "check_out").toMutableList())))
        assertTrue(AppStart.screenText(clerk).toString(), shows(clerk, "#A12"))
        Screen.tap(clerk, "#A12", times = 2)
        val notice = clerk.getString(com.fensaren.module_common.R.string.user_no_permission)
        assertTrue(AppStart.screenText(clerk).toString(), shows(clerk, notice))
        // The sequence drains every started Intent. None of them may be the bill page.
        assertTrue(generateSequence { AppStart.nextStarted() }.none { it.component?.className == "com.fensaren.module_checkout.BillActivity" })
    }

    /** The home content switches from the order centre to a new order (with its cart), back, to the table plan and back. */
    @Test
    fun homeContentSwitchesToNewOrderAndTables() {
        AppStart.rebind()
        val main = AppStart.signIn()
        // This is re-read on each call. It is null while HomeFragment holds no child fragment or
        // more than one, so settle can watch the content swap.
        val content = { home(main).childFragmentManager.fragments.singleOrNull() }
        assertTrue(shows(main, "New order", "Tables"))
        AppStart.clickText(main, "New order")
        assertTrue(Screen.settle(main) { content() is CommonOrderFragment && content()!!.isVisible })
        assertTrue(AppStart.screenText(main).toString(), shows(main, main.getString(R.string.place_send)))

        AppStart.clickText(main, main.getString(R.string.print_dine_in)) // the page's back arrow (and its title)
        assertTrue(shows(main, "New order", "Tables"))
        // Going back from the new order must change only the home content, not close the activity.
        assertFalse("the main screen was closed", main.isFinishing)

        AppStart.clickText(main, "Tables")
        assertTrue(Screen.settle(main) { content() is TableFragment })
        // the group tab shows its tables in use / all tables
        assertTrue(AppStart.screenText(main).toString(), shows(main, "Terrace (0/1)", "H1"))
        AppStart.clickText(main, "Tables") // the table plan's back arrow
        // "All (2)" shows again only when the order centre is back in place of the table plan.
        assertTrue(shows(main, "New order", "All (2)"))
    }
}
