/*
 * Uses GiftCardAtCheckout.cardOnBill with a card holding 400 cents against the 600-cent bagel
 * bill. It then checks four things: one gift card record of 400, the card's balance at 0, the
 * order not PAID, and the page asking for the remaining 2.00.
 */
package com.fensaren.module_checkout

import backend.CheckoutEndpoints
import backend.OrderEndpoints
import com.fensaren.orderpin.AppStart
import com.fensaren.orderpin.AppStartRunner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** A gift card holding less than the bill pays only its balance (mix payment); the rest stays to pay. */
@RunWith(AppStartRunner::class)
@Config(qualifiers = AppStart.SCREEN)
class GiftCardMixPayTest {

    @Test
    fun cardShortOfTheBillPaysItsBalanceOnly() {
        val (page, card, orderId) = GiftCardAtCheckout.cardOnBill(balance = 400)
        // The button offers 4.00, the card's balance, rather than the bill's 6.00.
        val button = CheckoutSetup.checkoutButton(page, "4.00")
        assertTrue(AppStart.screenText(page).toString(), button != null)
        CheckoutSetup.press(page, button!!)
        val records = CheckoutEndpoints.state(AppStart.backend).records
        assertTrue("no payment: ${AppStart.screenText(page)}", AppStart.waitUntil { records.any { it.orderId == orderId } })
        // There is exactly one record for the order, so the 600 - 400 = 200 cents left are not
        // taken from any other channel.
        assertEquals(listOf("gift_card" to 400L), records.filter { it.orderId == orderId }.map { it.payChannel to it.amount })
        assertEquals(0L, card.balance)
        assertTrue(OrderEndpoints.state(AppStart.backend).orders.getValue(orderId).status != "PAID")
        // The page text is matched literally, spacing included, for the 2.00 still owed.
        assertTrue("rest not asked: ${AppStart.screenText(page)}", AppStart.waitUntil { "Bill checkout:   2.00" in AppStart.screenText(page) })
    }
}
