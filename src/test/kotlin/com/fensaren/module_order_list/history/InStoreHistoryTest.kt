/*
 * Seeds two paid orders, one recent and one five days old, and checks that the in-store order
 * record lists only the recent one and opens its detail. A second test seeds an order, lets it be
 * listed, and then deletes it from the backend. It counts the detail requests that reach the
 * backend's MockWebServer after the row is tapped.
 */
package com.fensaren.module_order_list.history

import backend.OrderHistoryEndpoints
import com.fensaren.module_order_list.HistoryKit
import com.fensaren.orderpin.AppStart
import com.fensaren.orderpin.AppStartRunner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import okhttp3.mockwebserver.MockWebServer
import org.robolectric.annotation.Config
import java.util.concurrent.TimeUnit

/** The in-store order history (workbench "Order record" -> OrderRecordActivityV2 -> GalneVelFragment). */
@RunWith(AppStartRunner::class)
@Config(qualifiers = AppStart.SCREEN)
class InStoreHistoryTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun orders() {
            // This line is evaluated only for its side effect, and its value is discarded before
            // the orders are seeded.
            AppStart.backend
            HistoryKit.paidOrder("O-3401", "T7", "Noodle Soup", 2, 1250)
            // paid five days ago: before the page's default range (today and the two days before)
            HistoryKit.paidOrder("O-3402", "T9", "Fried Rice", 1, 900, createAt = System.currentTimeMillis() - 5 * 86_400_000L)
        }
    }

    @Test
    fun orderRecordListsTheRecentPaidOrdersAndOpensTheirDetail() {
        AppStart.rebind()
        val main = AppStart.signIn()
        AppStart.clickText(main, "Order record")
        val page = AppStart.start(HistoryKit.started("com.fensaren.module_order.OrderRecordActivityV2")!!)
        HistoryKit.expect(page, "no history row") { HistoryKit.shows(page, "T7") }
        // 25.00 is the total of two Noodle Soup at 1250 each (2 × 1250 = 2500 minor units). "1
        // results" confirms that O-3402 was filtered out.
        assertTrue(HistoryKit.shows(page, "25.00", "Print cash", "1 results"))
        assertFalse("an order older than the default range is listed", HistoryKit.shows(page, "T9"))

        AppStart.clickText(page, "T7")
        HistoryKit.expect(page, "no detail") { HistoryKit.shows(page, "O-3401", "Noodle Soup x2", "B-O-3401", "Refund") }
    }

    /** An order gone from the backend once listed: its detail is asked for again once, not over and over. */
    @Test
    fun aDetailThatFailsToLoadIsAskedForAgainOnce() {
        AppStart.rebind()
        val main = AppStart.signIn()
        // This order is added inside the test after sign-in, so the page lists it on opening and
        // it can be removed afterwards.
        HistoryKit.paidOrder("O-3403", "T8", "Spring Rolls", 1, 700)
        AppStart.clickText(main, "Order record")
        val page = AppStart.start(HistoryKit.started("com.fensaren.module_order.OrderRecordActivityV2")!!)
        HistoryKit.expect(page, "no history row") { HistoryKit.shows(page, "T8") }
        OrderHistoryEndpoints.state(AppStart.backend).orders.remove("O-3403")
        // Reflection reads the backend's private server field to reach the MockWebServer that
        // records every request.
        val server = AppStart.backend.javaClass.getDeclaredField("server").apply { isAccessible = true }.get(AppStart.backend) as MockWebServer
        // takeRequest with a zero timeout returns null when nothing is queued, which ends the
        // sequence. Each call therefore drains all queued requests and counts those whose path
        // contains v4/order/detail, so a call sees only the requests made since the previous call.
        val detailCalls = { generateSequence { server.takeRequest(0, TimeUnit.SECONDS) }.count { "v4/order/detail" in it.path.orEmpty() } }
        // This first drain discards the requests made while the page loaded, so the later count
        // covers only what follows the tap on T8.
        detailCalls()

        AppStart.clickText(page, "T8")
        // The condition is never true, so this waits the full timeout of 5 to let any repeated
        // detail requests arrive.
        HistoryKit.until(page, 5) { false }
        // Two requests means the failed load plus exactly one retry.
        assertEquals("detail requests", 2, detailCalls())
    }
}
