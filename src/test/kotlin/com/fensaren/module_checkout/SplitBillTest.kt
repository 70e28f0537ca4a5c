/*
 * Exercises two payment paths on the bill page. The even split test divides a 57.00 order into
 * three 19.00 bills with the split keypad and pays them by card, cash and debit card out of order,
 * checking that each paid page shows only its own bill's payments; it then matches the backend's
 * split bill ids to the recorded pay channels. The mix payment test turns the mix switch on, pays
 * 20.00 of 31.25 in cash, checks the switch can't be turned off in between, and pays the 11.25
 * rest. paid reads backend records, paidPage reads screen text, and tapMixSwitch finds the switch
 * by its position beside its label.
 */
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

/** Split bill and mixed payments on the bill page. */
@RunWith(AppStartRunner::class)
@Config(qualifiers = AppStart.SCREEN)
class SplitBillTest {

    /**
     * The order's payment records in the order the backend holds them; the mix test compares
     * amounts in that order.
     */
    private fun paid(orderId: String) = CheckoutEndpoints.state(AppStart.backend).records.filter { it.orderId == orderId }

    /** Waits for [page]'s paid page (its button [next]) showing [payments] (texts in a row) and none of [others]. */
    private fun paidPage(page: BillActivity, next: Int, payments: List<String>, vararg others: String) {
        // windowed(payments.size) slides over the trimmed screen texts, so the payments must be
        // consecutive items: for bill 1, "Print cash", "19.00", "Print change", "1.00" must sit
        // next to each other in that order.
        val shown = { AppStart.screenText(page).map { it.trim() }.windowed(payments.size).any { it == payments } }
        // The next button's text and the payment row are waited for together, as the paid page may
        // render in steps.
        assertTrue("no paid page of $payments: ${AppStart.screenText(page)}", AppStart.waitUntil { page.getString(next) in AppStart.screenText(page) && shown() })
        // None of others may be on screen, so a payment of another bill, such as credit_card on
        // bill 1's paid page, fails the test.
        assertTrue(AppStart.screenText(page).toString(), others.none { it in AppStart.screenText(page) })
    }

    /**
     * The split button's keypad splits the 57.00 evenly in three; the bill list pays bill 2 by card, then bill 1 in cash
     * (20.00, 1.00 change); each paid page shows its own bill's payments; the pay-next button then opens bill 3 (the first
     * unpaid), paid by debit card, whose paid page completes the order.
     */
    @Test
    fun evenSplitGivesThreeBillsEachPaidOnItsOwn() {
        AppStart.rebind()
        CheckoutSetup.payChannels("cash" to "Cash", "credit_card" to "Card", "debit_card" to "Debit")
        AppStart.signIn()
        val orderId = CheckoutSetup.orderToPay(Triple("Pasta", 3, 1900L))
        val page = CheckoutSetup.openBill(orderId)
        // 3 × 1900 = 5700, shown as 57.00.
        assertTrue(AppStart.screenText(page).toString(), CheckoutSetup.checkoutButton(page, "57.00") != null)
        CheckoutSetup.tap(page, page.getString(R.string.bill_split_order))
        CheckoutSetup.keys(page, "3", page.getString(R.string.calculator_done))
        // The backend must hold three split bills for the order before the bill list is used.
        assertTrue(AppStart.screenText(page).toString(), AppStart.waitUntil { CheckoutEndpoints.state(AppStart.backend).splits[orderId]?.size == 3 })
        assertTrue(AppStart.screenText(page).toString(), AppStart.waitUntil { "Bill 3" in AppStart.screenText(page) })
        CheckoutSetup.tap(page, "Bill 2")
        CheckoutSetup.tap(page, "Card")
        // 57.00 / 3 = 19.00 per bill; the elvis throw puts the screen text in the failure when no
        // such button exists.
        CheckoutSetup.press(page, CheckoutSetup.checkoutButton(page, "19.00") ?: throw AssertionError(AppStart.screenText(page).toString()))
        paidPage(page, R.string.checkout_pay_next_order, listOf("credit_card", "19.00"), "Print cash")
        CheckoutSetup.tap(page, page.getString(R.string.bill_back))
        CheckoutSetup.tap(page, "Bill 1")
        CheckoutSetup.tap(page, "Print cash")
        CheckoutSetup.amountBox(page, "19.00")
        // Keys 2, 0, 00 enter 20.00 against 19.00 due, so the paid page must show 1.00 change.
        CheckoutSetup.keys(page, "2", "0", "00")
        CheckoutSetup.doneKey(page) // 20.00 in cash
        paidPage(page, R.string.checkout_pay_next_order, listOf("Print cash", "19.00", "Print change", "1.00"), "credit_card")
        // Bills 1 and 2 are paid, so pay next opens bill 3, the first unpaid one.
        CheckoutSetup.press(page, page.getString(R.string.checkout_pay_next_order))
        CheckoutSetup.tap(page, "Debit")
        CheckoutSetup.press(page, CheckoutSetup.checkoutButton(page, "19.00") ?: throw AssertionError(AppStart.screenText(page).toString()))
        // Debit pays exactly 19.00, so change is 0.00; the last bill's paid page offers order
        // complete instead of pay next.
        paidPage(page, R.string.order_complete, listOf("debit_card", "19.00", "Print change", "0.00"), "credit_card", "Print cash")
        CheckoutSetup.press(page, page.getString(R.string.order_complete))
        assertTrue(AppStart.waitUntil { page.isFinishing })
        val bills = CheckoutEndpoints.state(AppStart.backend).splits.getValue(orderId).map { it.billId }
        // Bill ids follow the backend's split order, so bill 1 maps to cash, bill 2 to credit_card
        // and bill 3 to debit_card, whatever order they were paid in.
        assertEquals(listOf("cash", "credit_card", "debit_card"), bills.map { bill -> paid(orderId).single { it.billId == bill }.payChannel })
        assertEquals("PAID", OrderEndpoints.state(AppStart.backend).orders.getValue(orderId).status)
    }

    /** Touches the mix payment switch: right of its label and question mark. */
    private fun tapMixSwitch(page: BillActivity) {
        // Settling first makes the bounds read below those of the laid-out screen.
        CheckoutSetup.settle(page)
        // The first Compose root that has a node showing the mix payment label; roots without it,
        // such as other windows, are skipped.
        val root = AppStart.roots(page).first { r -> AppStart.nodes(r).any { shows(it, page.getString(R.string.bill_mix_payment)) } }
        val label = AppStart.nodes(root).first { shows(it, page.getString(R.string.bill_mix_payment)) }.boundsInRoot
        // The last clickable node lying right of the label with its vertical centre inside the
        // label's top and bottom is the switch after the question mark; a touch lands at its
        // centre.
        CheckoutSetup.touch(root, AppStart.nodes(root).last { SemanticsActions.OnClick in it.config && it.boundsInRoot.left > label.right &&
            it.boundsInRoot.center.y in label.top..label.bottom }.boundsInRoot.center)
    }

    /**
     * True only when one of the node's text values equals text exactly; a node without text gives
     * false.
     */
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
        // 3125 minor units, shown as 31.25.
        assertTrue(AppStart.screenText(page).toString(), CheckoutSetup.checkoutButton(page, "31.25") != null)
        tapMixSwitch(page)
        // The switch state is read from the current bill in the view model, not from the screen.
        assertTrue("mix payment not on", AppStart.waitUntil { page.billViewModel.currentBill().isMixPayment.value })
        CheckoutSetup.amountBox(page, "31.25")
        // 20.00 is taken first; the rest, 31.25 - 20.00 = 11.25, becomes the next checkout button.
        CheckoutSetup.keys(page, "2", "0", "00")
        CheckoutSetup.doneKey(page)
        assertTrue("no first payment: ${AppStart.screenText(page)}", AppStart.waitUntil { paid(orderId).size == 1 })
        val rest = CheckoutSetup.checkoutButton(page, "11.25") ?: throw AssertionError(AppStart.screenText(page).toString())
        tapMixSwitch(page)
        // The test expects screenText to list the toast's text behind a "(toast) " prefix.
        val notCancelled = "(toast) " + page.getString(R.string.bill_mix_payment_can_not_be_cancelled)
        assertTrue(AppStart.screenText(page).toString(), AppStart.waitUntil { notCancelled in AppStart.screenText(page) })
        // The rejected tap leaves mix payment on.
        assertTrue(page.billViewModel.currentBill().isMixPayment.value)
        CheckoutSetup.press(page, rest)
        assertTrue("no second payment: ${AppStart.screenText(page)}", AppStart.waitUntil { paid(orderId).size == 2 })
        // 2000 + 1125 = 3125, the whole bill in two records.
        assertEquals(listOf(2000L, 1125L), paid(orderId).map { it.amount })
        assertTrue(AppStart.waitUntil { OrderEndpoints.state(AppStart.backend).orders.getValue(orderId).status == "PAID" })
    }
}
