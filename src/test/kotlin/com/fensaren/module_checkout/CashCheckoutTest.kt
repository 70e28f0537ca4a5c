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

/**
 * The cashier opens an order's checkout page (/module_checkout/checkout_page), taps the amount box, keys the cash
 * received (50.00 on 31.25) and gives the change; the page then shows the paid bill with its change, whose "Order complete"
 * ends the checkout.
 */
@RunWith(AppStartRunner::class)
@Config(qualifiers = AppStart.SCREEN)
class CashCheckoutTest {

    @Test
    fun cashReceivedAboveTheBillGivesTheChange() {
        AppStart.rebind()
        CheckoutSetup.payChannels("cash" to "Cash")
        AppStart.signIn()
        // One Ramen at 3125 cents: the bill is 31.25.
        val orderId = CheckoutSetup.orderToPay(Triple("Ramen", 1, 3125L))
        val page = CheckoutSetup.openBill(orderId)
        assertTrue(AppStart.screenText(page).toString(), CheckoutSetup.checkoutButton(page, "31.25") != null)
        // The box shows 31.25 before any key, and tapping it opens the received-amount keypad.
        CheckoutSetup.amountBox(page, "31.25")
        // Keys "5", "0", "00": 50.00 received.
        CheckoutSetup.keys(page, "5", "0", "00")
        assertTrue("no change: ${AppStart.screenText(page)}", AppStart.waitUntil { "18.75" in AppStart.screenText(page).map { it.trim() } })
        CheckoutSetup.doneKey(page)
        val complete = page.getString(R.string.order_complete)
        // The paid page stays open, showing "Order complete", until that button is pressed.
        assertTrue(AppStart.screenText(page).toString(), AppStart.waitUntil { complete in AppStart.screenText(page) } && !page.isFinishing)
        val paidPage = AppStart.screenText(page)
        // The text right after the change label on the paid page is the change, 18.75.
        assertEquals(paidPage.toString(), "18.75", paidPage[paidPage.indexOf(page.getString(R.string.print_change)) + 1].trim())
        val record = CheckoutEndpoints.state(AppStart.backend).records.single { it.orderId == orderId }
        assertEquals(listOf("cash", 3125L, 5000L, 1875L), listOf(record.payChannel, record.amount, record.receivedAmount, record.changeAmount))
        assertEquals("PAID", OrderEndpoints.state(AppStart.backend).orders.getValue(orderId).status)
        assertEquals(3125L, OrderHistoryEndpoints.state(AppStart.backend).orders.getValue(orderId).paid)
        CheckoutSetup.press(page, complete)
        // Only pressing "Order complete" finishes the page.
        assertTrue(AppStart.waitUntil { page.isFinishing })
    }
}
