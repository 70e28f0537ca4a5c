package com.fensaren.module_checkout

import backend.CheckoutEndpoints
import backend.OrderEndpoints
import com.fensaren.module_checkout.view_model.selectPaymentMethod
import com.fensaren.orderpin.AppStart
import com.fensaren.orderpin.AppStartRunner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** J27: the shop's backend-driven terminal (GHL) declines the card: the bill stays unpaid and the page says why. */
@RunWith(AppStartRunner::class)
@Config(qualifiers = AppStart.SCREEN)
class TerminalDeclineTest {

    @Test
    fun declinedCardLeavesTheBillUnpaid() {
        AppStart.rebind()
        CheckoutSetup.payChannels("cash" to "Cash", "ghl" to "GHL Card", methods = mapOf("ghl" to "card"))
        AppStart.signIn()
        val orderId = CheckoutSetup.orderToPay(Triple("Bagel", 1, 600L))
        val page = CheckoutSetup.openBill(orderId)
        assertTrue(AppStart.screenText(page).toString(), CheckoutSetup.checkoutButton(page, "6.00") != null)
        val vm = page.billViewModel
        vm.selectPaymentMethod(null, vm.paymentList().indexOfFirst { it.enum == "ghl" }) // the grid's "GHL Card" tile
        assertTrue(AppStart.waitUntil { vm.selectedPayment().value?.enum == "ghl" })
        CheckoutSetup.press(page, CheckoutSetup.checkoutButton(page, "6.00")!!)
        val state = CheckoutEndpoints.state(AppStart.backend)
        assertTrue(AppStart.waitUntil { state.offlinePays.values.any { it.orderId == orderId } })
        CheckoutEndpoints.completeOfflinePay(AppStart.backend, state.offlinePays.values.single { it.orderId == orderId }.id, success = false, reason = "Card declined")
        assertTrue(AppStart.screenText(page).toString(), AppStart.waitUntil {
            AppStart.screenText(page).containsAll(listOf("GHL pay payment failed", "Card declined"))
        })
        assertTrue(state.records.none { it.orderId == orderId })
        assertEquals("UNPAID", OrderEndpoints.state(AppStart.backend).orders.getValue(orderId).status)
    }
}
