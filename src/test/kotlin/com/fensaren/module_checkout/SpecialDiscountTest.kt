package com.fensaren.module_checkout

import backend.CheckoutEndpoints
import com.fensaren.orderpin.AppStart
import com.fensaren.orderpin.AppStartRunner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** J30: the shop's special discount "Staff meal" (50 %) is put on the bagel only; the rest is taken in cash. */
@RunWith(AppStartRunner::class)
@Config(qualifiers = AppStart.SCREEN)
class SpecialDiscountTest {

    @Test
    fun specialDiscountLowersTheChosenDish() {
        AppStart.rebind()
        DiscountKit.staffMealShop()
        AppStart.signIn()
        val orderId = CheckoutSetup.orderToPay(Triple("Bagel", 1, 600L), Triple("Tea", 1, 200L))
        val page = CheckoutSetup.openBill(orderId)
        assertTrue(AppStart.screenText(page).toString(), CheckoutSetup.checkoutButton(page, "8.00") != null)
        DiscountKit.staffMealOnBagel(page)
        val button = CheckoutSetup.checkoutButton(page, "5.00")
        assertTrue(AppStart.screenText(page).toString(), button != null)
        CheckoutSetup.press(page, button!!)
        val records = CheckoutEndpoints.state(AppStart.backend).records
        assertTrue(AppStart.waitUntil { records.any { it.orderId == orderId } })
        assertEquals(500L, records.single { it.orderId == orderId }.amount)
    }
}
