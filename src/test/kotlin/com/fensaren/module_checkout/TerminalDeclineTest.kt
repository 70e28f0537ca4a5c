/*
 * Checks that a declined card on a backend-driven terminal leaves the order unpaid. The terminal
 * payment is started from the bill's pay tile, the backend then completes it as failed with a
 * reason, and the page must show both the failure text and that reason while no payment record
 * appears and the order stays UNPAID.
 */
package com.fensaren.module_checkout

import backend.CheckoutEndpoints
import backend.OrderEndpoints
import com.fensaren.orderpin.AppStart
import com.fensaren.orderpin.AppStartRunner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** The shop's backend-driven terminal (GHL) declines the card: the bill stays unpaid and the page says why. */
@RunWith(AppStartRunner::class)
@Config(qualifiers = AppStart.SCREEN)
class TerminalDeclineTest {

    @Test
    fun declinedCardLeavesTheBillUnpaid() {
        AppStart.rebind()
        val (orderId, page) = CheckoutSetup.bagelBill("cash" to "Cash", "ghl" to "GHL Card", methods = mapOf("ghl" to "card"))
        CheckoutSetup.payWith(page, "ghl") // the grid's "GHL Card" tile
        // offlinePay finds the pending terminal payment of the order; completing it with success =
        // false and a reason is the terminal's report.
        CheckoutEndpoints.completeOfflinePay(AppStart.backend, CheckoutSetup.offlinePay(page, orderId).id, success = false, reason = "Card declined")
        assertTrue(AppStart.screenText(page).toString(), AppStart.waitUntil {
            AppStart.screenText(page).containsAll(listOf("GHL pay payment failed", "Card declined"))
        })
        // A declined card must leave no payment record for the order.
        assertTrue(CheckoutEndpoints.state(AppStart.backend).records.none { it.orderId == orderId })
        assertEquals("UNPAID", OrderEndpoints.state(AppStart.backend).orders.getValue(orderId).status)
    }
}
