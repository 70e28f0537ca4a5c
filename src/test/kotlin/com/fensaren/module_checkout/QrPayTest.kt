package com.fensaren.module_checkout

import android.content.Intent
import backend.CheckoutEndpoints
import backend.OrderEndpoints
import com.fensaren.module_checkout.online_pay.OnlinePayActivity
import com.fensaren.module_checkout.ui.view.QrCodeMerchantAction
import com.fensaren.orderpin.AppStart
import com.fensaren.orderpin.AppStartRunner
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/**
 * J28: the customer pays by scanning the shop's QR code (e-wallet, "merchantQRCode") on the online pay page.
 * The page's class loads a native QR library in its static init: Robolectric makes System.loadLibrary a no-op
 * in the packages it instruments, hence instrumentedPackages.
 */
@RunWith(AppStartRunner::class)
@Config(qualifiers = AppStart.SCREEN, instrumentedPackages = ["com.fensaren.module_checkout.online_pay"])
class QrPayTest {

    @Test
    fun customerScansTheShopsQrAndTheOrderIsPaid() {
        AppStart.rebind()
        org.robolectric.shadows.ShadowChoreographer.setPaused(true) // frames come as the clock moves (else each frame moves the clock: the page's polling animation would run it away)
        CheckoutSetup.payChannels("cash" to "Cash")
        CheckoutEndpoints.addOnlineChannel(AppStart.backend, "merchantQRCode",
            JsonObject().apply { addProperty("method_id", "tng"); addProperty("name", "Touch Go") })
        AppStart.signIn()
        val orderId = CheckoutSetup.orderToPay(Triple("Bagel", 1, 600L))
        val bill = CheckoutSetup.openBill(orderId)
        assertTrue(AppStart.screenText(bill).toString(), CheckoutSetup.checkoutButton(bill, "6.00") != null)
        QrCodeMerchantAction(bill.billViewModel).invoke() // the bill page's "customer scans" QR tile
        var started: Intent? = null
        assertTrue(AppStart.waitUntil {
            started = generateSequence { AppStart.nextStarted() }.firstOrNull { it.component?.className == OnlinePayActivity::class.java.name }
            started != null
        })
        val page = AppStart.start(started!!) as OnlinePayActivity
        val preCheckoutId = page.preCheckoutRecordId
        assertTrue(AppStart.screenText(page).toString(), AppStart.waitUntil { "Touch Go" in AppStart.screenText(page) })
        CheckoutSetup.tap(page, "Touch Go")
        val state = CheckoutEndpoints.state(AppStart.backend)
        assertTrue(AppStart.waitUntil { state.onlinePays.any { it.orderId == orderId } })
        val pay = state.onlinePays.single { it.orderId == orderId }
        assertEquals(600L, state.preCheckouts.getValue(preCheckoutId).amount)
        assertEquals(listOf("tng", preCheckoutId, 600L, "wait_pay"), listOf(pay.methodId, pay.preCheckoutId, pay.amount, pay.status))
        CheckoutEndpoints.completeOnlinePay(AppStart.backend, orderId, success = true, amount = 600L) // the customer paid
        assertTrue(AppStart.screenText(page).toString(), AppStart.waitUntil { page.viewModel.paidStatus.value })
        assertEquals("PAID", OrderEndpoints.state(AppStart.backend).orders.getValue(orderId).status)
        assertEquals(600L, state.records.single { it.orderId == orderId }.amount)
        assertTrue(AppStart.screenText(page).toString(), AppStart.waitUntil { "Cancel" in AppStart.screenText(page) })
        CheckoutSetup.press(page, "Cancel") // the paid dialog: close without printing
        assertTrue(AppStart.waitUntil { page.isFinishing })
    }
}
