/*
 * Seeds four delivery-platform orders and checks that the "Third party order" tab of the order
 * record lists only the finished, in-range, third-party one. The test then opens that order's
 * detail and checks its status. It also checks that printing it ends in a Notice when no printer
 * is configured.
 */
package com.fensaren.module_order_list.history

import backend.DeliveryEndpoints
import com.fensaren.module_order_list.HistoryKit
import com.fensaren.orderpin.AppStart
import com.fensaren.orderpin.AppStartRunner
import com.google.gson.JsonParser
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** The delivery platforms' finished orders (Order record -> "Third party order" tab, ThirdPartyHistoryFragment); a row opens its detail, whose print fails with no printer. */
@RunWith(AppStartRunner::class)
@Config(qualifiers = AppStart.SCREEN)
class ThirdPartyHistoryTest {

    companion object {
        /**
         * Builds a platform order as JSON and adds it to the shop's delivery orders. Every order
         * gets total_price 1850 and delivery_method delivery. order_at is now minus daysAgo days
         * in milliseconds, so daysAgo = 5 gives now − 432,000,000.
         */
        private fun platformOrder(id: String, platform: String, meal: String, status: String, daysAgo: Int = 0) =
            DeliveryEndpoints.addOrder(
                AppStart.backend, AppStart.shop.shopId, JsonParser.parseString(
                    """{"order_id":"$id","platform":"$platform","meal_number":"$meal","status":"$status","delivery_method":"delivery",
                    "fare":{"total_price":1850},"times":{"order_at":${System.currentTimeMillis() - daysAgo * 86_400_000L}}}""",
                ).asJsonObject,
            )

        @JvmStatic
        @BeforeClass
        fun orders() {
            // Only P-3601 should be listed: S07 comes from the shop's own ordering, W11 is not
            // completed, and W12 falls outside the range.
            platformOrder("P-3601", "ubereats", "U42", "completed")
            platformOrder("P-3602", "orderpin", "S07", "completed") // the shop's own online ordering
            platformOrder("P-3603", "wolt", "W11", "preparing") // still open
            platformOrder("P-3604", "wolt", "W12", "completed", daysAgo = 5) // before the default range
        }
    }

    @Test
    fun thirdPartyTabListsTheFinishedPlatformOrdersAndOpensTheirDetail() {
        AppStart.rebind()
        val main = AppStart.signIn()
        AppStart.clickText(main, "Order record")
        val page = AppStart.start(HistoryKit.started("com.fensaren.module_order.OrderRecordActivityV2")!!)
        HistoryKit.expect(page, "no third-party tab") { HistoryKit.shows(page, "Third party order") }
        AppStart.clickText(page, "Third party order")
        // Rows show the meal number prefixed with #.
        HistoryKit.expect(page, "no platform order") { HistoryKit.shows(page, "#U42") }
        assertTrue(HistoryKit.shows(page, "1 results"))
        // "#W1" is matched as a substring, so this one check catches both W11 and W12.
        assertFalse("own, open or older orders listed", HistoryKit.shows(page, "#S07") || HistoryKit.shows(page, "#W1"))
        AppStart.clickText(page, "#U42")
        HistoryKit.expect(page, "no order detail") { HistoryKit.shows(page, "P-3601") }
        // The completed status from the JSON must not be shown as unpaid on the detail.
        assertFalse("a completed order read unpaid", HistoryKit.shows(page, "Order status unpaid"))
        // printing it with no printer set up (none on the LAN, no cloud printer) says it failed
        HistoryKit.tap(page, "Print receipt")
        // Both print actions are tapped before the test waits for the Notice that reports the
        // failure.
        HistoryKit.tap(page, "Print preparation ticket")
        HistoryKit.expect(page, "the print did not fail") { HistoryKit.shows(page, "Notice") }
    }
}
