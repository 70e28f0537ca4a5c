package com.fensaren.module_checkout

import backend.CheckoutEndpoints
import backend.OrderEndpoints
import com.fensaren.module_checkout.ui.view.screen2.Screen2PageKeys
import com.fensaren.orderpin.AppStart
import com.fensaren.orderpin.AppStartRunner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/**
 * The cashier takes a card on the shop's Dejavoo terminal, reached through its payment app on this device (an intent
 * for result). The payment app is a stand-in: installed in Robolectric's package manager, its answer given as the
 * started activity's result.
 */
@RunWith(AppStartRunner::class)
@Config(qualifiers = AppStart.SCREEN)
class DejavooPayTest {

    @Test
    fun dejavooSaleClosesTheOrder() {
        AppStart.rebind()
        CheckoutSetup.installDejavooApp()
        val (orderId, page) = CheckoutSetup.bagelBill("cash" to "Cash", "ipos_pays" to "Card")
        CheckoutSetup.payWith(page, "ipos_pays") // the grid's "Card" tile
        val (sale, request) = CheckoutSetup.dejavooRequest(page)
        assertEquals(listOf("ACTION_PERFORM_TRANSACTION", "Sale", "6.00"), listOf(sale.action, request.getString("type"), request.getString("amount")))
        // the payment app approves the sale
        CheckoutSetup.dejavooAnswers(page, sale, "totalAmount" to "6.00", "transId" to "D1", "cardType" to "VISA", "tpn" to "TPN-9")
        assertTrue(AppStart.screenText(page).toString(), AppStart.waitUntil { page.billViewModel.screenState().getPageKey().value == Screen2PageKeys.success })
        val record = CheckoutEndpoints.state(AppStart.backend).records.single { it.orderId == orderId }
        assertEquals(listOf("ipos_pays", 600L), listOf(record.payChannel, record.amount))
        assertEquals("PAID", OrderEndpoints.state(AppStart.backend).orders.getValue(orderId).status)
    }
}
