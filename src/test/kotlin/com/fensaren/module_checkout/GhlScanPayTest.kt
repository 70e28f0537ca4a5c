package com.fensaren.module_checkout

import androidx.lifecycle.ViewModelProvider
import app.order.cache.CheckoutNavigator
import backend.CheckoutEndpoints
import backend.OrderEndpoints
import com.fensaren.module_checkout.ghl_pay.scan.ScanActivity
import com.fensaren.module_checkout.ghl_pay.scan.ScanViewModel
import com.fensaren.module_checkout.ui.view.screen2.Screen2PageKeys
import com.fensaren.module_checkout.view_model.selectPaymentMethod
import com.fensaren.orderpin.AppStart
import com.fensaren.orderpin.AppStartRunner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/**
 * The cashier scans the customer's payment code on the common scan page (scan type "scan_type_ghl"); the bill page
 * checks the bill out with it. No camera: the page gets the decoded code as its camera analyser hands it over.
 * Nothing in the app opens the page with that scan type (its opener is missing): the test opens it as
 * CheckoutNavigator.openCommonScan does. (System.loadLibrary of the page: see QrPayTest.)
 */
@RunWith(AppStartRunner::class)
@Config(qualifiers = AppStart.SCREEN, instrumentedPackages = ["com.fensaren.module_checkout.ghl_pay.scan"])
class GhlScanPayTest {

    @Test
    fun scannedCodeChecksTheBillOut() {
        AppStart.rebind()
        CheckoutSetup.payChannels("cash" to "Cash", "ghl" to "GHL QR")
        AppStart.signIn()
        val orderId = CheckoutSetup.orderToPay(Triple("Bagel", 1, 600L))
        val bill = CheckoutSetup.openBill(orderId)
        assertTrue(AppStart.screenText(bill).toString(), CheckoutSetup.checkoutButton(bill, "6.00") != null)
        val vm = bill.billViewModel
        vm.selectPaymentMethod(null, vm.paymentList().indexOfFirst { it.enum == "ghl" }) // the grid's "GHL QR" tile
        assertTrue(AppStart.waitUntil { vm.selectedPayment().value?.enum == "ghl" })
        CheckoutNavigator.openCommonScan("scan_type_ghl")
        val scan = AppStart.start(AppStart.nextStarted()!!) as ScanActivity
        ViewModelProvider(scan)[ScanViewModel::class.java].scanResultHandle("281234567890123456", scan) // the camera read the code
        assertTrue(scan.isFinishing)
        assertTrue(AppStart.screenText(bill).toString(), AppStart.waitUntil { vm.screenState().getPageKey().value == Screen2PageKeys.success })
        val record = CheckoutEndpoints.state(AppStart.backend).records.single { it.orderId == orderId }
        assertEquals(listOf("ghl", 600L), listOf(record.payChannel, record.amount))
        assertEquals("PAID", OrderEndpoints.state(AppStart.backend).orders.getValue(orderId).status)
    }
}
