package com.fensaren.module_table.bar_tab

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.InternalComposeUiApi
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import app.common.util.MoneyFormatter
import backend.CheckoutEndpoints
import backend.TableEndpoints
import com.fensaren.module_checkout.CheckoutSetup
import com.fensaren.data.shop.model.PaymentTerminalConfigModel
import com.fensaren.module_order.common_order.CommonOrderActivity
import com.fensaren.module_order.common_order.OrderingSetup
import com.fensaren.orderpin.AppStart
import com.fensaren.orderpin.AppStartRunner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/**
 * A bar tab opened without a card gets its pre-authorisation later on the order page ("more" menu -> pre-auth amount),
 * on the intent-based Dejavoo terminal: its payment app (a stand-in in Robolectric's package manager, as in DejavooPayTest)
 * is started for result and its answer given as the started activity's result.
 */
@RunWith(AppStartRunner::class)
@Config(qualifiers = AppStart.SCREEN)
class BarTabDejavooPreAuthTest {

    @Test
    fun orderPagePreAuthorisesTheTabOnTheDejavooTerminal() {
        AppStart.rebind()
        CheckoutSetup.installDejavooApp()
        OrderingSetup.seed()
        // this device's terminal: the Dejavoo payment app, reached by deeplink
        val list = preAuthOffered("ipos_pays", PaymentTerminalConfigModel(name = "Dejavoo", method = "deeplink"))
        val tabs = list.barTabViewModel
        tabs.createTabPreAuthOnSelected(false) // opened without a card: the order page opens for the tab
        var open: Intent? = null
        assertTrue(AppStart.waitUntil { open = AppStart.nextStarted()?.takeIf { it.component?.className == CommonOrderActivity::class.java.name }; open != null })
        val page = AppStart.start(open!!) as CommonOrderActivity
        val vm = page.commonOrderViewModel
        assertTrue(OrderingSetup.until(page) { vm.barTabSetting.value?.is_open_pre_auth == true && vm.dishListState.any { it.name == "Beef Noodles" } })
        page.orderDetailViewModel.printing.value = true // the cart's table label opens the "more" menu
        assertTrue("no pre-auth in the menu", OrderingSetup.until(page) { AppStart.clickInPopup("Bar tab pre auth amount") })
        assertTrue(OrderingSetup.until(page) { vm.ordering.value })
        // the amount dialog's confirm with 50.00 keyed in (BarTabDialogView saveDraft)
        vm.startPreAuth(page, 5000L, vm.barTabPreAuthOperation?.srcEvent.orEmpty()) { vm.barTabPreAuthOperation?.successOperation?.invoke(5000L) }

        val (auth, request) = CheckoutSetup.dejavooRequest(page)
        assertEquals(listOf("Auth", "50.00"), listOf(request.getString("type"), request.getString("amount")))
        // the payment app authorises the card
        CheckoutSetup.dejavooAnswers(page, auth, "totalAmount" to "50.00", "transactionId" to "D7", "rrn" to "R7", "cardType" to "VISA", "tpn" to "TPN-9")
        val tab = TableEndpoints.state(AppStart.backend).barTabs.single { it.name == "Alex" }
        assertTrue("no pre-authorisation at the backend", OrderingSetup.until(page) { tab.preAuths.isNotEmpty() })
        assertEquals(listOf(5000L, "authorized", "ipos_pays"), tab.preAuths.single().let { listOf(it.amount, it.status, it.payChannel) })
        assertTrue(AppStart.screenText(page).toString(),
            OrderingSetup.until(page) { AppStart.screenText(page).contains(MoneyFormatter.formatMoney(5000L)) })
    }

    /**
     * The backend answers the first pre-authorisation later, so the waiting dialog stays up; the merchant gives up with
     * its close (x), the backend then declines it, and a second pre-authorisation still reaches the terminal's answer
     * to the backend (the cancel had left the page's payment state "cancelling", and every later start did nothing).
     */
    @OptIn(InternalComposeUiApi::class, ExperimentalComposeUiApi::class)
    @Test
    fun aPreAuthCancelledWhileWaitingLeavesTheNextOneGoingThrough() {
        AppStart.rebind()
        CheckoutSetup.installDejavooApp()
        OrderingSetup.seed()
        val list = preAuthOffered("ipos_pays", PaymentTerminalConfigModel(name = "Dejavoo", method = "deeplink"), "Blair")
        list.barTabViewModel.createTabPreAuthOnSelected(false)
        var open: Intent? = null
        assertTrue(AppStart.waitUntil { open = AppStart.nextStarted()?.takeIf { it.component?.className == CommonOrderActivity::class.java.name }; open != null })
        val page = AppStart.start(open!!) as CommonOrderActivity
        val vm = page.commonOrderViewModel
        assertTrue(OrderingSetup.until(page) { vm.barTabSetting.value?.is_open_pre_auth == true && vm.dishListState.any { it.name == "Beef Noodles" } })
        fun preAuthorise(transactionId: String) {
            page.orderDetailViewModel.printing.value = true // the cart's table label opens the "more" menu
            assertTrue("no menu", OrderingSetup.until(page) { AppStart.roots(page).size > 1 })
            OrderingSetup.tap(page, "Bar tab pre auth amount") // the menu's (the page shows a pre-auth amount under that name too)
            assertTrue(OrderingSetup.until(page) { vm.ordering.value })
            vm.startPreAuth(page, 5000L, vm.barTabPreAuthOperation?.srcEvent.orEmpty()) { vm.barTabPreAuthOperation?.successOperation?.invoke(5000L) }
            val (auth, _) = CheckoutSetup.dejavooRequest(page)
            CheckoutSetup.dejavooAnswers(page, auth, "totalAmount" to "50.00", "transactionId" to transactionId, "rrn" to "R$transactionId", "cardType" to "VISA", "tpn" to "TPN-9")
        }
        val tables = TableEndpoints.state(AppStart.backend)
        tables.authLater = true // the backend answers this one later: the page polls it behind the waiting dialog
        preAuthorise("D8")
        assertTrue("the page does not wait on the backend", OrderingSetup.until(page) { vm.cancelCallback != null && "Checkout payment" in AppStart.screenText(page) })
        // the waiting dialog's close (x), at the right end of its "Checkout payment" header
        fun root(v: View): RootForTest? = v as? RootForTest ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { root(g.getChildAt(it)) } }
        val dialog = root(ShadowDialog.getLatestDialog().window!!.decorView)!!.apply { measureAndLayoutForTest() }
        val header = AppStart.nodes(dialog).first { n -> n.config.getOrNull(SemanticsProperties.Text)?.any { it.text == "Checkout payment" } == true }.boundsInRoot
        CheckoutSetup.touch(dialog, Offset(header.right - 20f, header.center.y))
        CheckoutEndpoints.completeOfflinePay(AppStart.backend, CheckoutEndpoints.state(AppStart.backend).offlinePays.values.single().id, false)
        assertTrue(AppStart.screenText(page).toString(), OrderingSetup.until(page) { "Checkout payment" !in AppStart.screenText(page) })

        tables.authLater = false // the backend answers this one at once
        preAuthorise("D9")
        val tab = tables.barTabs.single { it.name == "Blair" }
        assertTrue("no pre-authorisation at the backend", OrderingSetup.until(page) { tab.preAuths.isNotEmpty() })
        assertEquals(listOf(5000L, "authorized", "ipos_pays"), tab.preAuths.single().let { listOf(it.amount, it.status, it.payChannel) })
        assertTrue(AppStart.screenText(page).toString(),
            OrderingSetup.until(page) { AppStart.screenText(page).contains(MoneyFormatter.formatMoney(5000L)) })
    }
}
