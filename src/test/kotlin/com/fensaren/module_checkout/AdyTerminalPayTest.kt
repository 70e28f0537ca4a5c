package com.fensaren.module_checkout

import backend.AdyTerminalStandIn
import backend.CheckoutEndpoints
import backend.OrderEndpoints
import com.fensaren.data.shop.model.TerminalBrandInfo
import com.fensaren.module_checkout.ui.view.screen2.Screen2PageKeys
import com.fensaren.orderpin.AppStart
import com.fensaren.orderpin.AppStartRunner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** The cashier takes a card on the shop's ADY (JTerminal, HTTPS) terminal over the LAN; approved, the order is paid. */
@RunWith(AppStartRunner::class)
@Config(qualifiers = AppStart.SCREEN)
class AdyTerminalPayTest {

    @Test
    fun adyTerminalSaleClosesTheOrder() {
        AppStart.rebind()
        AdyTerminalStandIn("ADY-3301").use { ady ->
            val (orderId, page) = CheckoutSetup.bagelBill("cash" to "Cash", "ady" to "Card")
            CheckoutSetup.pairTerminal(page, TerminalBrandInfo.ADY_PAX, ady.port, "ADY-3301")
            CheckoutSetup.payWith(page, "ady") // the grid's "Card" tile
            assertTrue("terminal got ${ady.messages}; page ${AppStart.screenText(page)}",
                AppStart.waitUntil { page.billViewModel.screenState().getPageKey().value == Screen2PageKeys.success })
            // A parameters request first, then the sale, and nothing else.
            assertEquals(listOf("Get_TPE_Params", "Perform_Transaction"), ady.messages.toList())
            // 600 is the bagel's 6.00 in cents, and it is the only sale the terminal saw.
            assertEquals(listOf(600L), ady.sales.values.toList())
            val record = CheckoutEndpoints.state(AppStart.backend).records.single { it.orderId == orderId }
            assertEquals(listOf("ady", 600L), listOf(record.payChannel, record.amount))
            assertEquals("PAID", OrderEndpoints.state(AppStart.backend).orders.getValue(orderId).status)
        }
    }
}
