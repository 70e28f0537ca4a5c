/*
 * Puts 10 % VAT on a 6.00 bagel order, so the bill starts at 6.60, and has a clerk without
 * exempt_tax exempt that VAT. The test picks the tax, closes the newest dialog and goes through
 * the reason step with Next. It then checks that the PIN pad shows while the bill still reads 6.60
 * with the 0.60 exemption listed. The manager's PIN brings the bill to 6.00.
 */
package com.fensaren.module_checkout

import backend.CheckoutEndpoints
import com.fensaren.orderpin.AppStart
import com.fensaren.orderpin.AppStartRunner
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** A cashier without the tax-exemption permission exempts the bill's VAT; the page asks for a manager's PIN first. */
@RunWith(AppStartRunner::class)
@Config(qualifiers = AppStart.SCREEN)
class ManagerPinExemptTest {

    @Test
    fun managersPinLetsACashierExemptTax() {
        AppStart.rebind()
        CheckoutSetup.payChannels("cash" to "Cash")
        DiscountKit.signInClerkWithout("exempt_tax")
        val orderId = CheckoutSetup.orderToPay(Triple("Bagel", 1, 600L))
        // 600 cents plus 10 % is 660, the 6.60 checked once the bill opens.
        CheckoutEndpoints.setTaxes(AppStart.backend, orderId, "VAT" to "10")
        val page = CheckoutSetup.openBill(orderId)
        assertTrue(AppStart.screenText(page).toString(), CheckoutSetup.checkoutButton(page, "6.60") != null)
        CheckoutSetup.tap(page, page.getString(R.string.common_exempt_fee))
        assertTrue(AppStart.screenText(page).toString(), AppStart.waitUntil { "VAT 10%" in AppStart.screenText(page) })
        CheckoutSetup.tap(page, "VAT 10%")
        // The newest showing dialog is closed with back, and the tax exemption reason step must
        // appear after it.
        ShadowDialog.getShownDialogs().last { it.isShowing }.onBackPressed()
        assertTrue(AppStart.waitUntil { page.getString(R.string.common_tax_exemption_reason) in AppStart.screenText(page) })
        CheckoutSetup.press(page, page.getString(R.string.common_next))
        val pinTitle = page.getString(R.string.permission_pin_code)
        assertTrue(AppStart.screenText(page).toString(), AppStart.waitUntil { pinTitle in AppStart.screenText(page) })
        // Before the PIN is entered, the 0.60 is listed as exempted but the total still reads
        // 6.60.
        assertTrue(CheckoutSetup.checkoutButton(page, "6.60") != null && "- 0.60" in AppStart.screenText(page)) // the fee exempted
        DiscountKit.pinPad(page, AppStart.cashier.pinCode)
        // After the manager's PIN, the total is 6.60 - 0.60 = 6.00 and the PIN title is gone.
        assertTrue(AppStart.screenText(page).toString(), CheckoutSetup.checkoutButton(page, "6.00") != null && pinTitle !in AppStart.screenText(page))
    }
}
