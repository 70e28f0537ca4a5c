/*
 * Checks that a card taken on a backend-driven terminal stays pending until the terminal reports.
 * After the GHL tile is chosen, the backend holds a wait_pay terminal payment of 600 with channel
 * ghl and method card and no payment record; once it is completed as successful, the bill's screen
 * state moves to the success page and the order becomes PAID.
 */
package com.fensaren.module_checkout

import backend.CheckoutEndpoints
import backend.OrderEndpoints
import com.fensaren.module_checkout.ui.view.screen2.Screen2PageKeys
import com.fensaren.orderpin.AppStart
import com.fensaren.orderpin.AppStartRunner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** The cashier takes a card on the shop's backend-driven terminal (GHL); the page waits until the terminal reports. */
@RunWith(AppStartRunner::class)
@Config(qualifiers = AppStart.SCREEN)
class TerminalPayTest {

    @Test
    fun backendTerminalPaymentClosesTheOrder() {
        AppStart.rebind()
        val (orderId, page) = CheckoutSetup.bagelBill("cash" to "Cash", "ghl" to "GHL Card", methods = mapOf("ghl" to "card"))
        CheckoutSetup.payWith(page, "ghl") // the pay method grid's "GHL Card" tile
        val pay = CheckoutSetup.offlinePay(page, orderId)
        assertEquals(listOf("ghl", "card", 600L, "wait_pay"), listOf(pay.channel, pay.method, pay.amount, pay.status))
        // Nothing is recorded before the terminal reports, so the page can't close the order on
        // its own.
        assertTrue(CheckoutEndpoints.state(AppStart.backend).records.none { it.orderId == orderId })
        CheckoutEndpoints.completeOfflinePay(AppStart.backend, pay.id, success = true)
        // The success page is read from the view model's screen state key, not from screen text.
        assertTrue(AppStart.waitUntil { page.billViewModel.screenState().getPageKey().value == Screen2PageKeys.success })
        assertEquals("PAID", OrderEndpoints.state(AppStart.backend).orders.getValue(orderId).status)
    }
}
