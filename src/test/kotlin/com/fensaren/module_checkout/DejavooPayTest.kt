package com.fensaren.module_checkout

import android.content.ComponentName
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import backend.CheckoutEndpoints
import backend.OrderEndpoints
import com.fensaren.module_checkout.ui.view.screen2.Screen2PageKeys
import com.fensaren.module_checkout.view_model.selectPaymentMethod
import com.fensaren.orderpin.AppStart
import com.fensaren.orderpin.AppStartRunner
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * J27: the cashier takes a card on the shop's Dejavoo terminal, reached through its payment app on this device (an intent
 * for result). The payment app is a stand-in: installed in Robolectric's package manager, its answer given as the
 * started activity's result.
 */
@RunWith(AppStartRunner::class)
@Config(qualifiers = AppStart.SCREEN)
class DejavooPayTest {

    @Test
    fun dejavooSaleClosesTheOrder() {
        AppStart.rebind()
        val app = "com.bellera.app.denovopay"
        val pm = shadowOf(AppStart.app.packageManager)
        pm.installPackage(PackageInfo().apply { packageName = app; applicationInfo = ApplicationInfo().apply { packageName = app; enabled = true } })
        pm.addActivityIfNotPresent(ComponentName(app, "$app.uilayer.intent_catcher.UIIntentCatcherActivity"))
        CheckoutSetup.payChannels("cash" to "Cash", "ipos_pays" to "Card")
        AppStart.signIn()
        val orderId = CheckoutSetup.orderToPay(Triple("Bagel", 1, 600L))
        val page = CheckoutSetup.openBill(orderId)
        assertTrue(AppStart.screenText(page).toString(), CheckoutSetup.checkoutButton(page, "6.00") != null)
        val vm = page.billViewModel
        vm.selectPaymentMethod(null, vm.paymentList().indexOfFirst { it.enum == "ipos_pays" }) // the grid's "Card" tile
        assertTrue(AppStart.waitUntil { vm.selectedPayment().value?.enum == "ipos_pays" })
        CheckoutSetup.press(page, CheckoutSetup.checkoutButton(page, "6.00")!!)
        var sale: Intent? = null
        assertTrue(AppStart.waitUntil { sale = shadowOf(page).nextStartedActivityForResult?.intent; sale != null })
        val request = JSONObject(sale!!.getStringExtra("TRANS_DATA")!!)
        assertEquals(listOf("ACTION_PERFORM_TRANSACTION", "Sale", "6.00"), listOf(sale!!.action, request.getString("type"), request.getString("amount")))
        // the payment app approves the sale
        shadowOf(page).receiveResult(sale, 2, Intent("ACTION_PERFORM_TRANSACTION").putExtra("TRANS_RESULT",
            JSONObject().put("totalAmount", "6.00").put("transId", "D1").put("cardType", "VISA").put("tpn", "TPN-9").toString()))
        assertTrue(AppStart.screenText(page).toString(), AppStart.waitUntil { vm.screenState().getPageKey().value == Screen2PageKeys.success })
        val record = CheckoutEndpoints.state(AppStart.backend).records.single { it.orderId == orderId }
        assertEquals(listOf("ipos_pays", 600L), listOf(record.payChannel, record.amount))
        assertEquals("PAID", OrderEndpoints.state(AppStart.backend).orders.getValue(orderId).status)
    }
}
