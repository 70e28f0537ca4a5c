/*
 * Checks that a temporary charge keyed on the bill page is added to what is paid: a 6.00 bagel
 * plus a 2.50 charge gives a checkout button of 8.50 and a cash payment record of 850.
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

/** The cashier adds a temporary charge of 2.50 on the charge keypad and takes the bill with it in cash. */
@RunWith(AppStartRunner::class)
@Config(qualifiers = AppStart.SCREEN)
class TemporaryChargeTest {

    @Test
    fun temporaryChargeIsAddedToWhatIsPaid() {
        AppStart.rebind()
        CheckoutSetup.payChannels("cash" to "Cash")
        AppStart.signIn()
        val orderId = CheckoutSetup.orderToPay(Triple("Bagel", 1, 600L))
        val page = CheckoutSetup.openBill(orderId)
        assertTrue(AppStart.screenText(page).toString(), CheckoutSetup.checkoutButton(page, "6.00") != null)
        CheckoutSetup.tap(page, page.getString(R.string.bill_temporary_charge))
        val title = page.getString(R.string.common_temporary_charge)
        assertTrue(AppStart.screenText(page).toString(), AppStart.waitUntil { title in AppStart.screenText(page) })
        // Keys 2, 5, 0 enter 2.50, so the bill becomes 6.00 + 2.50 = 8.50.
        CheckoutSetup.keys(page, "2", "5", "0", page.getString(R.string.calculator_done))
        val button = CheckoutSetup.checkoutButton(page, "8.50")
        // The keypad's title must also be gone, so the charge dialog closed after done.
        assertTrue(AppStart.screenText(page).toString(), button != null && title !in AppStart.screenText(page))
        CheckoutSetup.press(page, button!!)
        val records = CheckoutEndpoints.state(AppStart.backend).records
        assertTrue(AppStart.waitUntil { records.any { it.orderId == orderId } })
        // Amounts are stored in minor units: 8.50 is 850.
        assertEquals(850L, records.single { it.orderId == orderId }.amount)
    }
}
