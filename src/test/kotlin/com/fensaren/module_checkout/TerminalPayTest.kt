package com.fensaren.module_checkout

import backend.CheckoutEndpoints
import backend.OrderEndpoints
import com.fensaren.module_checkout.ui.view.screen2.Screen2PageKeys
import com.fensaren.module_checkout.view_model.selectPaymentMethod
import com.fensaren.orderpin.AppStart
import com.fensaren.orderpin.AppStartRunner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** J27: the cashier takes a card on the shop's backend-driven terminal (GHL); the page waits until the terminal reports. */
@RunWith(AppStartRunner::class)
@Config(qualifiers = AppStart.SCREEN)
class TerminalPayTest {

    @Test
    fun backendTerminalPaymentClosesTheOrder() {
        AppStart.rebind()
        CheckoutSetup.payChannels("cash" to "Cash", "ghl" to "GHL Card", methods = mapOf("ghl" to "card"))
        AppStart.signIn()
        val orderId = CheckoutSetup.orderToPay(Triple("Bagel", 1, 600L))
        val page = CheckoutSetup.openBill(orderId)
        assertTrue(AppStart.screenText(page).toString(), CheckoutSetup.checkoutButton(page, "6.00") != null)
        val vm = page.billViewModel
        vm.selectPaymentMethod(null, vm.paymentList().indexOfFirst { it.enum == "ghl" }) // the pay method grid's "GHL Card" tile
        assertTrue("${vm.paymentList().map { it.enum }} ${vm.selectedPayment().value?.enum}", AppStart.waitUntil { vm.selectedPayment().value?.enum == "ghl" })
        CheckoutSetup.press(page, CheckoutSetup.checkoutButton(page, "6.00")!!)
        val state = CheckoutEndpoints.state(AppStart.backend)
        assertTrue(AppStart.screenText(page).toString(), AppStart.waitUntil { state.offlinePays.values.any { it.orderId == orderId } })
        val pay = state.offlinePays.values.single { it.orderId == orderId }
        assertEquals(listOf("ghl", "card", 600L, "wait_pay"), listOf(pay.channel, pay.method, pay.amount, pay.status))
        assertTrue(state.records.none { it.orderId == orderId })
        CheckoutEndpoints.completeOfflinePay(AppStart.backend, pay.id, success = true)
        assertTrue(AppStart.waitUntil { vm.screenState().getPageKey().value == Screen2PageKeys.success })
        assertEquals("PAID", OrderEndpoints.state(AppStart.backend).orders.getValue(orderId).status)
    }
}
