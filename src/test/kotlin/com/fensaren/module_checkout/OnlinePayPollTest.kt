package com.fensaren.module_checkout

import com.fensaren.module_checkout.ui.view.QrCodeMerchantAction
import com.fensaren.orderpin.AppStart
import com.fensaren.orderpin.AppStartRunner
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/**
 * The shop's QR code is shown and the customer pays only after a while: the page keeps asking for the
 * payment's result until it comes. (System.loadLibrary of the page: see QrPayTest.)
 */
@RunWith(AppStartRunner::class)
@Config(qualifiers = AppStart.SCREEN, instrumentedPackages = ["com.fensaren.module_checkout.online_pay"])
class OnlinePayPollTest {

    @Test
    fun aLatePaymentIsPickedUp() {
        AppStart.rebind()
        val (orderId, page) = OnlinePayKit.payPage("merchantQRCode", ::QrCodeMerchantAction) // the bill page's "customer scans" QR tile
        val pay = OnlinePayKit.onlinePay(orderId)
        // the customer has not paid yet: the page asks again and again, without giving up
        assertTrue("asked ${pay.checks} times", AppStart.waitUntil { pay.checks >= 3 })
        assertFalse(page.viewModel.timeoutStatus.value || page.viewModel.paidStatus.value)
        OnlinePayKit.customerPays(page, orderId) // now the customer paid
    }
}
