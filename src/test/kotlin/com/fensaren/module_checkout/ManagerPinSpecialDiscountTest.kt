package com.fensaren.module_checkout

import com.fensaren.orderpin.AppStart
import com.fensaren.orderpin.AppStartRunner
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/**
 * In a shop with PIN login, a cashier without the special-discount permission puts "Staff meal" (50 %) on the bagel;
 * confirming asks for a manager's PIN, which lets the discount through.
 */
@RunWith(AppStartRunner::class)
@Config(qualifiers = AppStart.SCREEN)
class ManagerPinSpecialDiscountTest {

    @Test
    fun managersPinLetsACashierGiveASpecialDiscount() {
        AppStart.rebind()
        DiscountKit.staffMealShop()
        AppStart.shop.pinLoginSupport = true
        DiscountKit.signInClerkWithout("special_discount")
        val orderId = CheckoutSetup.orderToPay(Triple("Bagel", 1, 600L), Triple("Tea", 1, 200L))
        val page = CheckoutSetup.openBill(orderId)
        assertTrue(AppStart.screenText(page).toString(), CheckoutSetup.checkoutButton(page, "8.00") != null)
        DiscountKit.staffMealOnBagel(page)
        val pinTitle = page.getString(R.string.permission_pin_code)
        assertTrue(AppStart.screenText(page).toString(), AppStart.waitUntil { pinTitle in AppStart.screenText(page) })
        DiscountKit.pinPad(page, AppStart.cashier.pinCode)
        assertTrue(AppStart.waitUntil { pinTitle !in AppStart.screenText(page) })
        assertTrue(AppStart.screenText(page).toString(), CheckoutSetup.checkoutButton(page, "5.00") != null)
    }
}
