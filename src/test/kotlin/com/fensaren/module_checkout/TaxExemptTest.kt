/*
 * Checks that exempting a 10 % VAT removes it from what is charged. The tax is set on the order
 * before the bill opens, so the 6.00 bagel shows 6.60; after the VAT is picked in the exemption
 * list and the reason step is passed, the checkout button shows 6.00 and the cash record is 600,
 * not 660.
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
import org.robolectric.shadows.ShadowDialog

/** The bill carries 10 % VAT; the cashier exempts it (with a reason step) and takes the bill without it in cash. */
@RunWith(AppStartRunner::class)
@Config(qualifiers = AppStart.SCREEN)
class TaxExemptTest {

    @Test
    fun exemptedTaxIsNotPaid() {
        AppStart.rebind()
        CheckoutSetup.payChannels("cash" to "Cash")
        AppStart.signIn()
        val orderId = CheckoutSetup.orderToPay(Triple("Bagel", 1, 600L))
        // Set before openBill so the bill loads with it: 600 + 10 % = 660, shown as 6.60.
        CheckoutEndpoints.setTaxes(AppStart.backend, orderId, "VAT" to "10")
        val page = CheckoutSetup.openBill(orderId)
        assertTrue(AppStart.screenText(page).toString(), CheckoutSetup.checkoutButton(page, "6.60") != null)
        CheckoutSetup.tap(page, page.getString(R.string.common_exempt_fee))
        assertTrue(AppStart.screenText(page).toString(), AppStart.waitUntil { "VAT 10%" in AppStart.screenText(page) })
        CheckoutSetup.tap(page, "VAT 10%")
        // the list dialog's close (back) takes the new selection on to the reason step
        ShadowDialog.getShownDialogs().last { it.isShowing }.onBackPressed()
        val reason = page.getString(R.string.common_tax_exemption_reason)
        assertTrue(AppStart.screenText(page).toString(), AppStart.waitUntil { reason in AppStart.screenText(page) })
        // The reason step is passed with Next as it stands.
        CheckoutSetup.press(page, page.getString(R.string.common_next))
        val button = CheckoutSetup.checkoutButton(page, "6.00")
        assertTrue(AppStart.screenText(page).toString(), button != null)
        CheckoutSetup.press(page, button!!)
        val records = CheckoutEndpoints.state(AppStart.backend).records
        assertTrue(AppStart.waitUntil { records.any { it.orderId == orderId } })
        // The recorded amount is the untaxed 600.
        assertEquals(600L, records.single { it.orderId == orderId }.amount)
    }
}
