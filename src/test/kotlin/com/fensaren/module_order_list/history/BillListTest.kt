/*
 * Seeds a paid order at table T5, adds a second bill to it, and then drives the app from sign-in
 * through "Order record" to that order's bill drawer. The seeding runs once per class, before the
 * test. The test passes when both seat-order bills are listed.
 */
package com.fensaren.module_order_list.history

import backend.HistoryBill
import backend.HistoryTransaction
import backend.OrderHistoryEndpoints
import com.fensaren.module_order_list.HistoryKit
import com.fensaren.orderpin.AppStart
import com.fensaren.orderpin.AppStartRunner
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** The bills of an order paid in two bills (order history detail -> "Order detail" -> Bill details drawer). */
@RunWith(AppStartRunner::class)
@Config(qualifiers = AppStart.SCREEN)
class BillListTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun orders() {
            // This line is evaluated only for its side effect, and its value is discarded before
            // any order is seeded.
            AppStart.backend
            HistoryKit.paidOrder("O-3801", "T5", "Dumplings", 4, 500)
            // Bill O-3801-b2 holds one credit_card transaction of 1000, so the drawer has a "bill
            // 2" beside the order's first bill.
            OrderHistoryEndpoints.addBill(
                AppStart.backend, "O-3801", HistoryBill("O-3801-b2", "B-O-3801-2", mutableListOf(HistoryTransaction("O-3801-t2", "credit_card", 1000))),
            )
        }
    }

    @Test
    fun splitOrderShowsBothBills() {
        AppStart.rebind()
        val main = AppStart.signIn()
        AppStart.clickText(main, "Order record")
        // The !! makes the test fail at once if the click on "Order record" started no
        // OrderRecordActivityV2.
        val page = AppStart.start(HistoryKit.started("com.fensaren.module_order.OrderRecordActivityV2")!!)
        HistoryKit.expect(page, "no history row") { HistoryKit.shows(page, "T5") }
        AppStart.clickText(page, "T5")
        HistoryKit.expect(page, "no detail") { AppStart.screenText(page).contains("Order detail") } // the bills button (not "Order detail total")
        AppStart.clickText(page, "Order detail")
        HistoryKit.expect(page, "no bill list") { HistoryKit.shows(page, "Bill details", "Seat order bill 1", "Seat order bill 2") }
    }
}
