package com.fensaren.module_checkout

import backend.CheckoutEndpoints
import com.fensaren.module_checkout.ui.view.QrCodeMerchantAction
import com.fensaren.orderpin.AppStart
import com.fensaren.orderpin.AppStartRunner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/**
 * The customer pays by scanning the shop's QR code (e-wallet, "merchantQRCode") on the online pay page.
 * The page's class loads a native QR library in its static init: Robolectric makes System.loadLibrary a no-op
 * in the packages it instruments, hence instrumentedPackages.
 */
@RunWith(AppStartRunner::class)
@Config(qualifiers = AppStart.SCREEN, instrumentedPackages = ["com.fensaren.module_checkout.online_pay"])
class QrPayTest {

    @Test
    fun customerScansTheShopsQrAndTheOrderIsPaid() {
        AppStart.rebind()
        val (orderId, page) = OnlinePayKit.payPage("merchantQRCode", ::QrCodeMerchantAction) // the bill page's "customer scans" QR tile
        val preCheckoutId = page.preCheckoutRecordId
        val pay = OnlinePayKit.onlinePay(orderId)
        val state = CheckoutEndpoints.state(AppStart.backend)
        assertEquals(600L, state.preCheckouts.getValue(preCheckoutId).amount)
        assertEquals(listOf("tng", preCheckoutId, 600L, "wait_pay"), listOf(pay.methodId, pay.preCheckoutId, pay.amount, pay.status))
        OnlinePayKit.customerPays(page, orderId)
        assertEquals(600L, state.records.single { it.orderId == orderId }.amount)
        assertTrue(AppStart.screenText(page).toString(), AppStart.waitUntil { "Cancel" in AppStart.screenText(page) })
        CheckoutSetup.press(page, "Cancel") // the paid dialog: close without printing
        assertTrue(AppStart.waitUntil { page.isFinishing })
    }
}
