package com.fensaren.module_checkout

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import backend.CheckoutEndpoints
import backend.OrderEndpoints
import com.fensaren.orderpin.AppStart
import com.fensaren.orderpin.AppStartRunner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** J29: split bill and mixed payments on the bill page. */
@RunWith(AppStartRunner::class)
@Config(qualifiers = AppStart.SCREEN)
class SplitBillTest {

    private fun paid(orderId: String) = CheckoutEndpoints.state(AppStart.backend).records.filter { it.orderId == orderId }

    /**
     * The split button's keypad splits the order evenly in two; each bill is then paid on its own: the first from the bill
     * list, each paid bill shows its paid page, whose button pays the next bill or, after the last, completes the order.
     */
    @Test
    fun evenSplitGivesTwoBillsEachPaidOnItsOwn() {
        AppStart.rebind()
        CheckoutSetup.payChannels("cash" to "Cash")
        AppStart.signIn()
        val orderId = CheckoutSetup.orderToPay(Triple("Flat White", 2, 450L), Triple("Bagel", 1, 600L))
        val page = CheckoutSetup.openBill(orderId)
        assertTrue(AppStart.screenText(page).toString(), CheckoutSetup.checkoutButton(page, "15.00") != null)
        CheckoutSetup.tap(page, page.getString(R.string.bill_split_order))
        CheckoutSetup.keys(page, "2", page.getString(R.string.calculator_done))
        assertTrue(AppStart.screenText(page).toString(), AppStart.waitUntil { CheckoutEndpoints.state(AppStart.backend).splits[orderId]?.size == 2 })
        assertTrue(AppStart.screenText(page).toString(), AppStart.waitUntil { "Bill 2" in AppStart.screenText(page) })
        CheckoutSetup.tap(page, "Bill 1")
        for ((index, next) in listOf(R.string.checkout_pay_next_order, R.string.order_complete).withIndex()) {
            CheckoutSetup.press(page, CheckoutSetup.checkoutButton(page, "7.50") ?: throw AssertionError(AppStart.screenText(page).toString()))
            assertTrue("bill ${index + 1} not paid: ${AppStart.screenText(page)}", AppStart.waitUntil { paid(orderId).size == index + 1 })
            val button = page.getString(next)
            assertTrue("no paid page: ${AppStart.screenText(page)}", AppStart.waitUntil { button in AppStart.screenText(page) })
            CheckoutSetup.press(page, button)
        }
        assertTrue(AppStart.waitUntil { page.isFinishing })
        assertEquals(listOf(750L, 750L), paid(orderId).map { it.amount })
        assertEquals(2, paid(orderId).map { it.billId }.distinct().size)
        assertEquals("PAID", OrderEndpoints.state(AppStart.backend).orders.getValue(orderId).status)
    }

    /** Touches the mix payment switch: right of its label and question mark. */
    private fun tapMixSwitch(page: BillActivity) {
        CheckoutSetup.settle(page)
        val root = AppStart.roots(page).first { r -> AppStart.nodes(r).any { shows(it, page.getString(R.string.bill_mix_payment)) } }
        val label = AppStart.nodes(root).first { shows(it, page.getString(R.string.bill_mix_payment)) }.boundsInRoot
        CheckoutSetup.touch(root, AppStart.nodes(root).last { SemanticsActions.OnClick in it.config && it.boundsInRoot.left > label.right &&
            it.boundsInRoot.center.y in label.top..label.bottom }.boundsInRoot.center)
    }

    private fun shows(n: SemanticsNode, text: String) = n.config.getOrNull(SemanticsProperties.Text)?.any { it.text == text } == true

    /**
     * With the mix payment switch on, 20.00 of the 31.25 is taken in cash first and the rest after it; in between,
     * the switch can't be turned off.
     */
    @Test
    fun mixPaymentTakesTheBillInTwoPayments() {
        AppStart.rebind()
        CheckoutSetup.payChannels("cash" to "Cash")
        AppStart.signIn()
        val orderId = CheckoutSetup.orderToPay(Triple("Ramen", 1, 3125L))
        val page = CheckoutSetup.openBill(orderId)
        assertTrue(AppStart.screenText(page).toString(), CheckoutSetup.checkoutButton(page, "31.25") != null)
        tapMixSwitch(page)
        assertTrue("mix payment not on", AppStart.waitUntil { page.billViewModel.currentBill().isMixPayment.value })
        CheckoutSetup.amountBox(page, "31.25")
        CheckoutSetup.keys(page, "2", "0", "00")
        CheckoutSetup.doneKey(page)
        assertTrue("no first payment: ${AppStart.screenText(page)}", AppStart.waitUntil { paid(orderId).size == 1 })
        val rest = CheckoutSetup.checkoutButton(page, "11.25") ?: throw AssertionError(AppStart.screenText(page).toString())
        tapMixSwitch(page)
        val notCancelled = "(toast) " + page.getString(R.string.bill_mix_payment_can_not_be_cancelled)
        assertTrue(AppStart.screenText(page).toString(), AppStart.waitUntil { notCancelled in AppStart.screenText(page) })
        assertTrue(page.billViewModel.currentBill().isMixPayment.value)
        CheckoutSetup.press(page, rest)
        assertTrue("no second payment: ${AppStart.screenText(page)}", AppStart.waitUntil { paid(orderId).size == 2 })
        assertEquals(listOf(2000L, 1125L), paid(orderId).map { it.amount })
        assertTrue(AppStart.waitUntil { OrderEndpoints.state(AppStart.backend).orders.getValue(orderId).status == "PAID" })
    }
}
