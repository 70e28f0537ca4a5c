package com.fensaren.module_order_list.history

import app.order.route.OrderHistoryNavigator
import backend.OrderHistoryEndpoints
import backend.ShiftEndpoints
import backend.ShiftRec
import com.fensaren.module_order_list.HistoryKit
import com.fensaren.orderpin.AppStart
import com.fensaren.orderpin.AppStartRunner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** Refund of a paid order from its detail page (GalneVelDetailActivity, /module_order_list/path_order_detail). */
@RunWith(AppStartRunner::class)
@Config(qualifiers = AppStart.SCREEN)
class OrderDetailRefundTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun orders() {
            AppStart.backend
            HistoryKit.paidOrder("O-3501", "T5", "Noodle Soup", 2, 1250)
            HistoryKit.paidOrder("O-3502", "T6", "Fried Rice", 1, 900).invoiceStatus = "voided"
        }
    }

    /** The detail page as the table page and caller ID open it (OrderHistoryNavigator.openOrderDetail). */
    private fun openDetail(orderId: String) = OrderHistoryNavigator.openOrderDetail(orderId).let {
        AppStart.start(HistoryKit.started("com.fensaren.module_order_list.history.ui.GalneVelDetailActivity")!!)
    }.also { page -> assertTrue(HistoryKit.until(page) { HistoryKit.shows(page, orderId, "Refund") }) }

    /** Signs in with an open shift and opens [orderId]'s detail page. */
    private fun openWithShift(orderId: String): android.app.Activity {
        AppStart.rebind()
        AppStart.signIn()
        ShiftEndpoints.state(AppStart.backend).shifts +=
            ShiftRec("s-$orderId", AppStart.shop.shopId, AppStart.cashier.userId, "Sam", System.currentTimeMillis() - 3_600_000L, 10_000)
        return openDetail(orderId)
    }

    /** "Refund the whole order", the manager's PIN 1234: the stand-in's order ends refunded by [amount]. */
    private fun refundsTheWholeOrder(page: android.app.Activity, orderId: String, amount: Long) {
        HistoryKit.tap(page, "Refund the whole order")
        assertTrue(HistoryKit.until(page) { HistoryKit.shows(page, "Permission PIN code") })
        for (key in listOf("1", "2", "3", "4", "confirm")) HistoryKit.tap(page, key)

        val order = OrderHistoryEndpoints.state(AppStart.backend).orders.getValue(orderId)
        assertTrue("not refunded; the page shows ${AppStart.screenText(page)}", HistoryKit.until(page) { order.status == "REFUNDED" })
        assertEquals(amount, order.bills.single().refundedAmount)
    }

    @Test
    fun wholeOrderRefundWithTheManagerPinRefundsThePayment() {
        val page = openWithShift("O-3501")
        HistoryKit.tap(page, "Refund")
        assertTrue(HistoryKit.until(page) { HistoryKit.shows(page, "Refund the whole order") })
        refundsTheWholeOrder(page, "O-3501", 2500L)
    }

    /** A voided e-invoice first shows the tips; its OK goes on to the refund instead of showing the tips again. */
    @Test
    fun okOnTheVoidedInvoiceTipsGoesOnToTheRefund() {
        val page = openWithShift("O-3502")
        HistoryKit.tap(page, "Refund")
        assertTrue(HistoryKit.until(page) { HistoryKit.shows(page, "E-invoice refund tips") })
        HistoryKit.tap(page, "Ok")
        HistoryKit.expect(page, "OK on the tips did not go on to the refund") { HistoryKit.shows(page, "Refund the whole order") }
        refundsTheWholeOrder(page, "O-3502", 900L)
    }
}
