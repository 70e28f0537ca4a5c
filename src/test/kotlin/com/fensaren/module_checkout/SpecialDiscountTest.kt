package com.fensaren.module_checkout

import backend.CheckoutEndpoints
import com.fensaren.orderpin.AppStart
import com.fensaren.orderpin.AppStartRunner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** The shop's special discount "Staff meal" (50 %) is put on the bagel only; the rest is taken in cash. */
@RunWith(AppStartRunner::class)
@Config(qualifiers = AppStart.SCREEN)
class SpecialDiscountTest {

    @Test
    fun specialDiscountLowersTheChosenDish() {
        val (orderId, page) = staffMealBill("8.00", Triple("Bagel", 1, 600L), Triple("Tea", 1, 200L))
        DiscountKit.staffMealOnBagel(page)
        paysInCash(page, orderId, "5.00", 500L)
    }

    /** The 2-bagel row of the dish list tapped twice is deselected again: only the tea gets "Staff meal". */
    @Test
    fun dishRowTappedTwiceIsLeftWithoutTheDiscount() {
        val (orderId, page) = staffMealBill("14.00", Triple("Bagel", 2, 600L), Triple("Tea", 1, 200L))
        DiscountKit.openStaffMealPicker(page)
        CheckoutSetup.tap(page, "2 x") // the bagels' row: both units selected
        CheckoutSetup.tap(page, "2 x") // and deselected again
        CheckoutSetup.tap(page, "Tea")
        CheckoutSetup.press(page, page.getString(R.string.common_confirm))
        paysInCash(page, orderId, "13.00", 1300L)
    }

    /** The staff-meal shop's bill of [dishes] for the signed-in cashier, its checkout button showing [total]. */
    private fun staffMealBill(total: String, vararg dishes: Triple<String, Int, Long>): Pair<String, BillActivity> {
        AppStart.rebind()
        DiscountKit.staffMealShop()
        AppStart.signIn()
        val orderId = CheckoutSetup.orderToPay(*dishes)
        val page = CheckoutSetup.openBill(orderId)
        assertTrue(AppStart.screenText(page).toString(), CheckoutSetup.checkoutButton(page, total) != null)
        return orderId to page
    }

    /** The checkout button shows [due]; pressing it records a payment of [amount] for the order. */
    private fun paysInCash(page: BillActivity, orderId: String, due: String, amount: Long) {
        val button = CheckoutSetup.checkoutButton(page, due)
        assertTrue(AppStart.screenText(page).toString(), button != null)
        CheckoutSetup.press(page, button!!)
        val records = CheckoutEndpoints.state(AppStart.backend).records
        assertTrue(AppStart.waitUntil { records.any { it.orderId == orderId } })
        assertEquals(amount, records.single { it.orderId == orderId }.amount)
    }
}
