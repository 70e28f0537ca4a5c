/*
 * Opens a 6.00 bill for one bagel and chooses the bill discount. It then keys 2 and 00 on the
 * discount keypad and checks two things: the checkout button now reads 4.00, and the cash payment
 * the backend records is 400. The backend keeps amounts in cents (600L, 400L), while the page
 * shows them formatted (6.00, 4.00).
 */
package com.fensaren.module_checkout

import backend.CheckoutEndpoints
import com.fensaren.orderpin.AppStart
import com.fensaren.orderpin.AppStartRunner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** The cashier gives a bill discount of 2.00 on the keypad and takes the rest in cash. */
@RunWith(AppStartRunner::class)
@Config(qualifiers = AppStart.SCREEN)
class DiscountTest {

    @Test
    fun billDiscountLowersWhatIsPaid() {
        AppStart.rebind()
        CheckoutSetup.payChannels("cash" to "Cash")
        AppStart.signIn()
        // One bagel at 600 cents gives the 6.00 that the checkout button must show before any
        // discount.
        val orderId = CheckoutSetup.orderToPay(Triple("Bagel", 1, 600L))
        val page = CheckoutSetup.openBill(orderId)
        val vm = page.billViewModel
        assertTrue(AppStart.screenText(page).toString(), CheckoutSetup.checkoutButton(page, "6.00") != null)
        CheckoutSetup.tap(page, page.getString(R.string.bill_discount))
        assertTrue(AppStart.waitUntil { "Dis bill discount" in AppStart.screenText(page) })
        CheckoutSetup.tap(page, "Dis bill discount")
        // The keys are sent only once the view model reports that it is taking a discount amount.
        assertTrue(AppStart.waitUntil { vm.isDiscountInput() })
        // Keying 2 and then 00 makes 2.00, so the button must next show 6.00 - 2.00 = 4.00.
        CheckoutSetup.keys(page, "2", "00")
        CheckoutSetup.doneKey(page)
        val button = CheckoutSetup.checkoutButton(page, "4.00")
        assertTrue(AppStart.screenText(page).toString(), button != null)
        CheckoutSetup.press(page, button!!)
        // The list is taken before the payment is made and polled afterwards, so the wait only
        // passes if the backend adds to this same list.
        val records = CheckoutEndpoints.state(AppStart.backend).records
        assertTrue(AppStart.waitUntil { records.any { it.orderId == orderId } })
        // single fails if the order has more than one payment record, so a repeated or split
        // payment is caught as well.
        assertEquals(400L, records.single { it.orderId == orderId }.amount)
    }
}
