package com.fensaren.module_checkout

import android.content.Intent
import backend.CheckoutEndpoints
import backend.OnlinePayRec
import backend.OrderEndpoints
import com.fensaren.module_checkout.online_pay.OnlinePayActivity
import com.fensaren.module_checkout.view_model.BillViewModel
import com.fensaren.orderpin.AppStart
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.shadows.ShadowChoreographer

/** The online pay page (e-wallet "Touch Go") of a bagel bill, reached from the bill page's QR tiles. */
object OnlinePayKit {

    /** What the app asked to start of [type] (waits for it), or null. */
    fun started(type: Class<*>): Intent? {
        var intent: Intent? = null
        AppStart.waitUntil { intent = generateSequence { AppStart.nextStarted() }.firstOrNull { it.component?.className == type.name }; intent != null }
        return intent
    }

    /**
     * A shop with cash and "Touch Go" (method tng) as its [channelType] online channel, a signed-in cashier and a bill of
     * one bagel (6.00); the bill page's QR [tile] opens the online pay page and Touch Go is picked there. The order's id
     * and the page.
     */
    fun payPage(channelType: String, tile: (BillViewModel) -> () -> Unit): Pair<String, OnlinePayActivity> {
        ShadowChoreographer.setPaused(true) // frames come as the clock moves (else each frame moves the clock: the page's polling animation would run it away)
        CheckoutEndpoints.addOnlineChannel(AppStart.backend, channelType,
            JsonObject().apply { addProperty("method_id", "tng"); addProperty("name", "Touch Go") })
        val (orderId, bill) = CheckoutSetup.bagelBill("cash" to "Cash")
        tile(bill.billViewModel).invoke()
        val started = started(OnlinePayActivity::class.java)
        assertTrue(started != null)
        val page = AppStart.start(started!!) as OnlinePayActivity
        assertTrue(AppStart.screenText(page).toString(), AppStart.waitUntil { "Touch Go" in AppStart.screenText(page) })
        CheckoutSetup.tap(page, "Touch Go")
        return orderId to page
    }

    /** The online payment the page asked the backend for, for [orderId] (waits for it). */
    fun onlinePay(orderId: String): OnlinePayRec {
        val state = CheckoutEndpoints.state(AppStart.backend)
        assertTrue(AppStart.waitUntil { state.onlinePays.any { it.orderId == orderId } })
        return state.onlinePays.single { it.orderId == orderId }
    }

    /** The customer pays the 6.00 in the wallet: the page shows it paid and the order is paid. */
    fun customerPays(page: OnlinePayActivity, orderId: String) {
        CheckoutEndpoints.completeOnlinePay(AppStart.backend, orderId, success = true, amount = 600L)
        assertTrue(AppStart.screenText(page).toString(), AppStart.waitUntil { page.viewModel.paidStatus.value })
        assertEquals("PAID", OrderEndpoints.state(AppStart.backend).orders.getValue(orderId).status)
    }
}
