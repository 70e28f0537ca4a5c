package com.fensaren.module_checkout

import backend.CheckoutEndpoints
import backend.OrderEndpoints
import backend.OrderHistoryEndpoints
import com.fensaren.orderpin.AppStart
import com.fensaren.orderpin.AppStartRunner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** J26: the cashier opens an order's checkout page (/module_checkout/checkout_page) and takes it in cash. */
@RunWith(AppStartRunner::class)
@Config(qualifiers = AppStart.SCREEN)
class CashCheckoutTest {

    @Test
    fun cashPaymentClosesTheOrder() {
        AppStart.rebind()
        CheckoutSetup.payChannels("cash" to "Cash")
        AppStart.signIn()
        val orderId = CheckoutSetup.orderToPay(Triple("Flat White", 2, 450L), Triple("Bagel", 1, 600L))
        val page = CheckoutSetup.openBill(orderId)
        val button = CheckoutSetup.checkoutButton(page, "15.00")
        assertTrue(AppStart.screenText(page).toString(), button != null)
        CheckoutSetup.press(page, button!!)
        val records = CheckoutEndpoints.state(AppStart.backend).records
        assertTrue("no payment: ${AppStart.screenText(page)}", AppStart.waitUntil { records.any { it.orderId == orderId } })
        val record = records.single { it.orderId == orderId }
        assertEquals(listOf("cash", 1500L, 1500L), listOf(record.payChannel, record.amount, record.receivedAmount))
        assertEquals("PAID", OrderEndpoints.state(AppStart.backend).orders.getValue(orderId).status)
        assertEquals(1500L, OrderHistoryEndpoints.state(AppStart.backend).orders.getValue(orderId).paid)
    }
}
