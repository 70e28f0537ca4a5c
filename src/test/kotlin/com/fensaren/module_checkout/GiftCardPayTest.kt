package com.fensaren.module_checkout

import androidx.compose.runtime.State
import androidx.compose.runtime.snapshots.Snapshot
import backend.CheckoutEndpoints
import backend.CrmEndpoints
import backend.GiftCardRec
import app.common.util.MoneyFormatter
import backend.OrderEndpoints
import com.fensaren.module_checkout.model.BillOperationPage
import com.fensaren.module_crm.gift_card.GiftCardActivity
import com.fensaren.module_order_list.HistoryKit
import com.fensaren.orderpin.AppStart
import com.fensaren.orderpin.AppStartRunner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.util.concurrent.atomic.AtomicInteger

/** The cashier picks "Gift card" on the bill, keys the card in on the gift card page and pays the bill from its balance. */
@RunWith(AppStartRunner::class)
@Config(qualifiers = AppStart.SCREEN)
class GiftCardPayTest {

    @Test
    fun giftCardPaysTheBill() {
        val (page, card, orderId) = GiftCardAtCheckout.cardOnBill(balance = 2500)
        val button = CheckoutSetup.checkoutButton(page, "6.00")
        assertTrue(AppStart.screenText(page).toString(), button != null && page.billViewModel.selectedPayment().value?.enum == "gift_card")
        CheckoutSetup.press(page, button!!)
        val records = CheckoutEndpoints.state(AppStart.backend).records
        assertTrue("no payment: ${AppStart.screenText(page)}", AppStart.waitUntil { records.any { it.orderId == orderId } })
        assertEquals(listOf("gift_card" to 600L), records.filter { it.orderId == orderId }.map { it.payChannel to it.amount })
        assertEquals(1900L, card.balance)
        assertEquals("PAID", OrderEndpoints.state(AppStart.backend).orders.getValue(orderId).status)
    }
}

/** A signed-in shop paying with gift cards, a bill of 6.00, and a gift card chosen for it on the gift card page. */
object GiftCardAtCheckout {

    /**
     * Opens the bill, taps "Gift card", keys in a card holding [balance] on the gift card page (GiftCardTypeCheckout),
     * confirms there and hands the page's result back to the bill; returns once the bill has read the card.
     */
    fun cardOnBill(balance: Long): Triple<BillActivity, GiftCardRec, String> {
        AppStart.rebind()
        CheckoutSetup.payChannels("cash" to "Cash", "gift_card" to "Gift card")
        AppStart.signIn()
        val card = CrmEndpoints.addGiftCard(AppStart.backend, AppStart.shop.supplierId, "24681357", status = "activated", balance = balance)
        val orderId = CheckoutSetup.orderToPay(Triple("Bagel", 1, 600L))
        // The bill pager refreshes the bill once it is shown; each rebuild of the bills puts the operation page back to
        // "none", which drops the checkout area (and its gift card launcher) until it is chosen again.
        val rebuilds = AtomicInteger()
        val watch = Snapshot.registerGlobalWriteObserver { if ((it as? State<*>)?.value == BillOperationPage.none) rebuilds.incrementAndGet() }
        val page = CheckoutSetup.openBill(orderId)
        val vm = page.billViewModel
        AppStart.waitUntil { rebuilds.get() > 0 && vm.currentBillOperationPage() == BillOperationPage.checkout }
        watch.dispose()
        assertTrue(AppStart.screenText(page).toString(), CheckoutSetup.checkoutButton(page, "6.00") != null)

        CheckoutSetup.tap(page, "Gift card")
        val asked = HistoryKit.started(GiftCardActivity::class.java.name)
        assertTrue("gift card page not opened: ${AppStart.screenText(page)}", asked != null)
        val giftPage = AppStart.start(asked!!) as GiftCardActivity
        HistoryKit.expect(giftPage, "no select page") { HistoryKit.shows(giftPage, "Gift card key in card number") }
        HistoryKit.tap(giftPage, "Gift card key in card number")
        HistoryKit.expect(giftPage, "no keypad") { HistoryKit.shows(giftPage, "8") }
        card.cardNumber.forEach { HistoryKit.tap(giftPage, it.toString()) }
        giftPage.viewModel.checkCardNumber("physical", giftPage.viewModel.getCardNumberInput()) // the keypad's done key
        HistoryKit.expect(giftPage, "no balance") { HistoryKit.shows(giftPage, MoneyFormatter.formatMoney(balance)) }
        HistoryKit.tap(giftPage, "Confirm")
        HistoryKit.expect(giftPage, "not returned") { giftPage.isFinishing }
        shadowOf(page).receiveResult(asked, shadowOf(giftPage).resultCode, shadowOf(giftPage).resultIntent)
        assertTrue("card not read: ${AppStart.screenText(page)}", AppStart.waitUntil { vm.giftCardResult().value?.card_number == card.cardNumber })
        return Triple(page, card, orderId)
    }
}
