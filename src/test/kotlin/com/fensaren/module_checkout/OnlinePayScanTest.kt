package com.fensaren.module_checkout

import androidx.lifecycle.ViewModelProvider
import backend.CheckoutEndpoints
import com.fensaren.module_checkout.online_pay.scan.ScanActivity
import com.fensaren.module_checkout.online_pay.scan.ScanViewModel
import com.fensaren.module_checkout.ui.view.QrCodeCustomerAction
import com.fensaren.orderpin.AppStart
import com.fensaren.orderpin.AppStartRunner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/**
 * The cashier scans the customer's e-wallet payment code on the online pay page's scan page. No camera:
 * the scan page gets the decoded code as its camera analyser hands it over (ScanViewModel.scanResultHandle).
 * (System.loadLibrary of the pages: see QrPayTest.)
 */
@RunWith(AppStartRunner::class)
@Config(qualifiers = AppStart.SCREEN, instrumentedPackages = ["com.fensaren.module_checkout.online_pay"])
class OnlinePayScanTest {

    @Test
    fun scannedCustomerCodePaysTheBill() {
        AppStart.rebind()
        val (orderId, page) = OnlinePayKit.payPage("customerQRCode", ::QrCodeCustomerAction) // the bill page's "scan the customer" QR tile
        val scan = AppStart.start(OnlinePayKit.started(ScanActivity::class.java)!!) as ScanActivity
        ViewModelProvider(scan)[ScanViewModel::class.java].scanResultHandle("281234567890123456", scan) // the camera read the code
        assertTrue(scan.isFinishing)
        val pay = OnlinePayKit.onlinePay(orderId)
        assertEquals(listOf("tng", "281234567890123456", 600L, "wait_pay"), listOf(pay.methodId, pay.authorizationCode, pay.amount, pay.status))
        OnlinePayKit.customerPays(page, orderId) // the wallet charged the customer
        assertEquals(600L, CheckoutEndpoints.state(AppStart.backend).records.single { it.orderId == orderId }.amount)
    }
}
