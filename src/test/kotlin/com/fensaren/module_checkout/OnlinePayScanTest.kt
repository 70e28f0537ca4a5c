package com.fensaren.module_checkout

import android.content.Intent
import androidx.lifecycle.ViewModelProvider
import backend.CheckoutEndpoints
import backend.OrderEndpoints
import com.fensaren.module_checkout.online_pay.OnlinePayActivity
import com.fensaren.module_checkout.online_pay.scan.ScanActivity
import com.fensaren.module_checkout.online_pay.scan.ScanViewModel
import com.fensaren.module_checkout.ui.view.QrCodeCustomerAction
import com.fensaren.orderpin.AppStart
import com.fensaren.orderpin.AppStartRunner
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowChoreographer

/**
 * J28: the cashier scans the customer's e-wallet payment code on the online pay page's scan page. No camera:
 * the scan page gets the decoded code as its camera analyser hands it over (ScanViewModel.scanResultHandle).
 * (System.loadLibrary of the pages: see QrPayTest.)
 */
@RunWith(AppStartRunner::class)
@Config(qualifiers = AppStart.SCREEN, instrumentedPackages = ["com.fensaren.module_checkout.online_pay"])
class OnlinePayScanTest {

    private fun started(type: Class<*>): Intent? {
        var intent: Intent? = null
        AppStart.waitUntil { intent = generateSequence { AppStart.nextStarted() }.firstOrNull { it.component?.className == type.name }; intent != null }
        return intent
    }

    @Test
    fun scannedCustomerCodePaysTheBill() {
        AppStart.rebind()
        ShadowChoreographer.setPaused(true) // frames come as the clock moves (else each frame moves the clock: the page's polling animation would run it away)
        CheckoutSetup.payChannels("cash" to "Cash")
        CheckoutEndpoints.addOnlineChannel(AppStart.backend, "customerQRCode",
            JsonObject().apply { addProperty("method_id", "tng"); addProperty("name", "Touch Go") })
        AppStart.signIn()
        val orderId = CheckoutSetup.orderToPay(Triple("Bagel", 1, 600L))
        val bill = CheckoutSetup.openBill(orderId)
        assertTrue(AppStart.screenText(bill).toString(), CheckoutSetup.checkoutButton(bill, "6.00") != null)
        QrCodeCustomerAction(bill.billViewModel).invoke() // the bill page's "scan the customer" QR tile
        val page = AppStart.start(started(OnlinePayActivity::class.java)!!) as OnlinePayActivity
        assertTrue(AppStart.screenText(page).toString(), AppStart.waitUntil { "Touch Go" in AppStart.screenText(page) })
        CheckoutSetup.tap(page, "Touch Go")
        val scan = AppStart.start(started(ScanActivity::class.java)!!) as ScanActivity
        ViewModelProvider(scan)[ScanViewModel::class.java].scanResultHandle("281234567890123456", scan) // the camera read the code
        assertTrue(scan.isFinishing)
        val state = CheckoutEndpoints.state(AppStart.backend)
        assertTrue(AppStart.waitUntil { state.onlinePays.any { it.orderId == orderId } })
        val pay = state.onlinePays.single { it.orderId == orderId }
        assertEquals(listOf("tng", "281234567890123456", 600L, "wait_pay"), listOf(pay.methodId, pay.authorizationCode, pay.amount, pay.status))
        CheckoutEndpoints.completeOnlinePay(AppStart.backend, orderId, success = true, amount = 600L) // the wallet charged the customer
        assertTrue(AppStart.screenText(page).toString(), AppStart.waitUntil { page.viewModel.paidStatus.value })
        assertEquals("PAID", OrderEndpoints.state(AppStart.backend).orders.getValue(orderId).status)
        assertEquals(600L, state.records.single { it.orderId == orderId }.amount)
    }
}
