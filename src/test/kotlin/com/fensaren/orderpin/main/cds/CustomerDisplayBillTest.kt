/*
 * One Robolectric test walks a bill from checkout to payment and reads the customer display at
 * each stage. It sets up a cash pay channel, attaches the display kit and signs in. It then
 * creates an order, opens its bill and presses the checkout button. Finally it checks the payment
 * record the backend keeps and the display text.
 */
package com.fensaren.orderpin.main.cds

import backend.CheckoutEndpoints
import com.fensaren.module_checkout.CheckoutSetup
import com.fensaren.orderpin.AppStart
import com.fensaren.orderpin.AppStartRunner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/**
 * The checkout page with a customer display: the display shows the bill (its dishes and the amount due) while the
 * cashier checks it out, then the payment's success.
 */
@RunWith(AppStartRunner::class)
@Config(qualifiers = AppStart.SCREEN)
class CustomerDisplayBillTest {

    @Test
    fun billAndPaymentSuccessShowOnTheCustomerDisplay() {
        AppStart.rebind()
        CheckoutSetup.payChannels("cash" to "Cash")
        CdsDisplayKit.attach()
        AppStart.signIn()
        // Prices are in cents: two at 450 and one at 600 make 1500, which the button and the
        // display show as 15.00.
        val orderId = CheckoutSetup.orderToPay(Triple("Flat White", 2, 450L), Triple("Bagel", 1, 600L))
        val page = CheckoutSetup.openBill(orderId)
        val button = CheckoutSetup.checkoutButton(page, "15.00")
        assertTrue("bill: ${CdsDisplayKit.texts()}", CdsDisplayKit.shows("Flat White", "Bagel", "15.00"))
        CheckoutSetup.press(page, button!!)
        // records is read once, so the wait below only succeeds if this is the list the backend
        // adds payments to.
        val records = CheckoutEndpoints.state(AppStart.backend).records
        assertTrue("no payment: ${AppStart.screenText(page)}", AppStart.waitUntil { records.any { it.orderId == orderId } })
        // single also fails if the order got two payment records.
        assertEquals(1500L, records.single { it.orderId == orderId }.amount)
        assertTrue("success: ${CdsDisplayKit.texts()}", CdsDisplayKit.shows("Payment successful", "15.00"))
    }
}
