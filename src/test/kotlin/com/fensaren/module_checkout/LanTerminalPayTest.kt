/*
 * Pays a bagel bill on a PAX terminal reached through a local port. The terminal object is opened
 * for the block and paired on the bill page with its port and serial, and the Card tile sends the
 * sale. The test then checks the commands and sales the terminal received, the backend's payment
 * record and the order's status.
 */
package com.fensaren.module_checkout

import backend.CheckoutEndpoints
import backend.OrderEndpoints
import backend.PaxTerminalStandIn
import com.fensaren.data.shop.model.TerminalBrandInfo
import com.fensaren.module_checkout.ui.view.screen2.Screen2PageKeys
import com.fensaren.orderpin.AppStart
import com.fensaren.orderpin.AppStartRunner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** The cashier takes a card on the shop's PAX terminal over the LAN (semi-integrated); approved, the order is paid. */
@RunWith(AppStartRunner::class)
@Config(qualifiers = AppStart.SCREEN)
class LanTerminalPayTest {

    @Test
    fun paxTerminalSaleClosesTheOrder() {
        AppStart.rebind()
        // use closes the terminal when the block ends, including when an assertion inside it
        // throws.
        PaxTerminalStandIn("SN-7701", "A35").use { pax ->
            val (orderId, page) = CheckoutSetup.bagelBill("cash" to "Cash", "payments_hub" to "Card")
            // PaymentTerminalTest pairs through the add-terminal page
            CheckoutSetup.pairTerminal(page, TerminalBrandInfo.PAX, pax.port, "SN-7701")
            CheckoutSetup.payWith(page, "payments_hub") // the grid's "Card" tile
            // The failure message prints the commands the terminal received, which shows how far
            // the exchange got.
            assertTrue("terminal got ${pax.commands}; page ${AppStart.screenText(page)}",
                AppStart.waitUntil { page.billViewModel.screenState().getPageKey().value == Screen2PageKeys.success })
            // The terminal received exactly one sale, of 600 cents, the bill's 6.00.
            assertEquals(listOf(600L), pax.sales)
            // The first command the terminal received is INIT.
            assertEquals("INIT", pax.commands.first())
            val record = CheckoutEndpoints.state(AppStart.backend).records.single { it.orderId == orderId }
            assertEquals(listOf("payments_hub", 600L), listOf(record.payChannel, record.amount))
            assertEquals("PAID", OrderEndpoints.state(AppStart.backend).orders.getValue(orderId).status)
        }
    }
}
