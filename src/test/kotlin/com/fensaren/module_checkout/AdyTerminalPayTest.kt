package com.fensaren.module_checkout

import backend.AdyTerminalStandIn
import backend.CheckoutEndpoints
import backend.OrderEndpoints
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

/** J27: the cashier takes a card on the shop's ADY (JTerminal, HTTPS) terminal over the LAN; approved, the order is paid. */
@RunWith(AppStartRunner::class)
@Config(qualifiers = AppStart.SCREEN)
class AdyTerminalPayTest {

    @Test
    fun adyTerminalSaleClosesTheOrder() {
        AppStart.rebind()
        CheckoutSetup.payChannels("cash" to "Cash", "ady" to "Card")
        AdyTerminalStandIn("ADY-3301").use { ady ->
            AppStart.signIn()
            val orderId = CheckoutSetup.orderToPay(Triple("Bagel", 1, 600L))
            val page = CheckoutSetup.openBill(orderId)
            assertTrue(AppStart.screenText(page).toString(), CheckoutSetup.checkoutButton(page, "6.00") != null)
            val vm = page.billViewModel
            // the pairing the add-terminal page saves on this device
            runBlocking {
                vm.shopRepository.savePaymentTerminalConfig(PaymentTerminalConfigModel(name = "Front desk", brandInfo = TerminalBrandInfo.ADY_PAX,
                    deviceBrand = TerminalBrandInfo.ADY_PAX, ip = "127.0.0.1", port = ady.port.toString(), sn = "ADY-3301"))
            }
            vm.selectPaymentMethod(null, vm.paymentList().indexOfFirst { it.enum == "ady" }) // the grid's "Card" tile
            assertTrue(AppStart.waitUntil { vm.selectedPayment().value?.enum == "ady" })
            CheckoutSetup.press(page, CheckoutSetup.checkoutButton(page, "6.00")!!)
            assertTrue("terminal got ${ady.messages}; page ${AppStart.screenText(page)}",
                AppStart.waitUntil { vm.screenState().getPageKey().value == Screen2PageKeys.success })
            assertEquals(listOf("Get_TPE_Params", "Perform_Transaction"), ady.messages.toList())
            assertEquals(listOf(600L), ady.sales.values.toList())
            val record = CheckoutEndpoints.state(AppStart.backend).records.single { it.orderId == orderId }
            assertEquals(listOf("ady", 600L), listOf(record.payChannel, record.amount))
            assertEquals("PAID", OrderEndpoints.state(AppStart.backend).orders.getValue(orderId).status)
        }
    }
}
