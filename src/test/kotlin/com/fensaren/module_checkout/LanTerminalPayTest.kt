package com.fensaren.module_checkout

import backend.CheckoutEndpoints
import backend.OrderEndpoints
import backend.PaxTerminalStandIn
import com.fensaren.data.shop.model.PaymentTerminalConfigModel
import com.fensaren.data.shop.model.TerminalBrandInfo
import com.fensaren.module_checkout.ui.view.screen2.Screen2PageKeys
import com.fensaren.module_checkout.view_model.selectPaymentMethod
import com.fensaren.orderpin.AppStart
import com.fensaren.orderpin.AppStartRunner
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** J27: the cashier takes a card on the shop's PAX terminal over the LAN (semi-integrated); approved, the order is paid. */
@RunWith(AppStartRunner::class)
@Config(qualifiers = AppStart.SCREEN)
class LanTerminalPayTest {

    @Test
    fun paxTerminalSaleClosesTheOrder() {
        AppStart.rebind()
        CheckoutSetup.payChannels("cash" to "Cash", "payments_hub" to "Card")
        PaxTerminalStandIn("SN-7701", "A35").use { pax ->
            AppStart.signIn()
            val orderId = CheckoutSetup.orderToPay(Triple("Bagel", 1, 600L))
            val page = CheckoutSetup.openBill(orderId)
            assertTrue(AppStart.screenText(page).toString(), CheckoutSetup.checkoutButton(page, "6.00") != null)
            val vm = page.billViewModel
            // the pairing the add-terminal page saves on this device (PaymentTerminalTest pairs through that page)
            runBlocking {
                vm.shopRepository.savePaymentTerminalConfig(PaymentTerminalConfigModel(name = "Front desk", brandInfo = TerminalBrandInfo.PAX,
                    deviceBrand = TerminalBrandInfo.PAX, ip = "127.0.0.1", port = pax.port.toString(), sn = "SN-7701"))
            }
            vm.selectPaymentMethod(null, vm.paymentList().indexOfFirst { it.enum == "payments_hub" }) // the grid's "Card" tile
            assertTrue(AppStart.waitUntil { vm.selectedPayment().value?.enum == "payments_hub" })
            CheckoutSetup.press(page, CheckoutSetup.checkoutButton(page, "6.00")!!)
            assertTrue("terminal got ${pax.commands}; page ${AppStart.screenText(page)}",
                AppStart.waitUntil { vm.screenState().getPageKey().value == Screen2PageKeys.success })
            assertEquals(listOf(600L), pax.sales)
            assertEquals("INIT", pax.commands.first())
            val record = CheckoutEndpoints.state(AppStart.backend).records.single { it.orderId == orderId }
            assertEquals(listOf("payments_hub", 600L), listOf(record.payChannel, record.amount))
            assertEquals("PAID", OrderEndpoints.state(AppStart.backend).orders.getValue(orderId).status)
        }
    }
}
