/*
 * Signs in a clerk without order_discount and keys a 2.00 bill discount through the calculator
 * view model. It then walks the manager PIN pad twice, first with a PIN nobody has and then with
 * the manager's. DiscountKit.pinPad does the touches on the pad. The checkout button's amount
 * shows whether the discount has been applied: it stays at 6.00 while the PIN is pending and drops
 * to 4.00 only after the manager's PIN.
 */
package com.fensaren.module_checkout

import androidx.lifecycle.ViewModelProvider
import backend.CheckoutEndpoints
import com.fensaren.module_checkout.view_model.CalculatorViewModel
import com.fensaren.orderpin.AppStart
import com.fensaren.orderpin.AppStartRunner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/**
 * A cashier without the bill-discount permission keys a 2.00 discount; the page asks for a manager's PIN, a PIN
 * nobody has is refused, the manager's PIN lets the discount through and the rest is taken in cash.
 */
@RunWith(AppStartRunner::class)
@Config(qualifiers = AppStart.SCREEN)
class ManagerPinDiscountTest {

    @Test
    fun managersPinLetsACashierDiscount() {
        AppStart.rebind()
        CheckoutSetup.payChannels("cash" to "Cash")
        // The manager is AppStart.cashier with PIN 1234. The clerk Kim has PIN 5678 and every
        // permission except order_discount.
        DiscountKit.signInClerkWithout("order_discount")
        val orderId = CheckoutSetup.orderToPay(Triple("Bagel", 1, 600L))
        val page = CheckoutSetup.openBill(orderId)
        val vm = page.billViewModel
        assertTrue(AppStart.screenText(page).toString(), CheckoutSetup.checkoutButton(page, "6.00") != null)
        CheckoutSetup.tap(page, page.getString(R.string.bill_discount))
        assertTrue(AppStart.waitUntil { "Dis bill discount" in AppStart.screenText(page) })
        CheckoutSetup.tap(page, "Dis bill discount")
        assertTrue(AppStart.waitUntil { vm.isDiscountInput() })
        // Here the digits are dispatched straight to the keypad's view model, with the bill view
        // model passed in, instead of through touches as in DiscountTest's CheckoutSetup.keys.
        val keypad = ViewModelProvider(page)[CalculatorViewModel::class.java]
        keypad.dispatchDigitAction(1, vm, 2, "2")
        keypad.dispatchDigitAction(1, vm, 100, "00")
        keypad.dispatchDigitAction(2, vm, 105, "")
        val pinTitle = page.getString(R.string.permission_pin_code)
        assertTrue(AppStart.screenText(page).toString(), AppStart.waitUntil { pinTitle in AppStart.screenText(page) })

        // 9999 is neither 1234 nor 5678, so the page refuses it, shows the invalid-PIN toast and
        // keeps the pad open with the bill still at 6.00.
        DiscountKit.pinPad(page, "9999")
        assertTrue(AppStart.screenText(page).toString(), AppStart.waitUntil { "(toast) pin invalid" in AppStart.screenText(page) })
        assertTrue(pinTitle in AppStart.screenText(page) && CheckoutSetup.checkoutButton(page, "6.00") != null)

        // With a null PIN, pinPad presses delete four times, clearing what the pad holds before
        // the manager's PIN is keyed.
        DiscountKit.pinPad(page, null)
        DiscountKit.pinPad(page, AppStart.cashier.pinCode)
        // The discount is applied only after the manager's PIN: 6.00 - 2.00 = 4.00, and the PIN
        // title must be gone.
        val button = CheckoutSetup.checkoutButton(page, "4.00")
        assertTrue(AppStart.screenText(page).toString(), button != null && pinTitle !in AppStart.screenText(page))
        CheckoutSetup.press(page, button!!)
        val records = CheckoutEndpoints.state(AppStart.backend).records
        assertTrue(AppStart.waitUntil { records.any { it.orderId == orderId } })
        // The single cash record for the order carries the discounted 400 cents.
        assertEquals(400L, records.single { it.orderId == orderId }.amount)
    }
}
