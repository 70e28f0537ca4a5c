package com.fensaren.module_crm

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.text.AnnotatedString
import androidx.test.platform.app.InstrumentationRegistry
import backend.CrmEndpoints
import backend.CustomerRec
import com.fensaren.module_checkout.BillActivity
import com.fensaren.module_checkout.CheckoutSetup
import com.fensaren.module_order_list.HistoryKit
import com.fensaren.orderpin.AppStart
import org.robolectric.shadows.ShadowDialog

/** The CRM tests' steps: customers in the stand-in, the bill page's customer list, typing in open dialogs. */
object CrmKit {

    /** A customer of the signed-in shop in the stand-in. */
    fun customer(id: String, name: String, phone: String, card: String? = null): CustomerRec =
        CustomerRec(id, AppStart.shop.shopId, AppStart.shop.supplierId, name, phone, null, card, null, null, null, emptyList(), null)
            .also { CrmEndpoints.state(AppStart.backend).customers[id] = it }

    /** The bill of a 6.00 bagel with its customer list open (the top bar's more menu, "add customer"). */
    fun customerList(): BillActivity {
        val page = CheckoutSetup.openBill(CheckoutSetup.orderToPay(Triple("Bagel", 1, 600L)))
        HistoryKit.expect(page, "no bill") { HistoryKit.shows(page, "Bagel") }
        AppStart.clickText(page, "⋯")
        HistoryKit.expect(page, "no add customer") { AppStart.clickInPopup("Seat order add customer") }
        HistoryKit.expect(page, "no customer list") { HistoryKit.shows(page, "Customer list title") }
        return page
    }

    /** The bill of a 6.00 bagel with the member [id] put on it from its customer list, once the bill reloaded for the member. */
    fun billWithMember(id: String, name: String): BillActivity {
        val page = customerList()
        val bill = page.billViewModel.currentBillOrder
        HistoryKit.expect(page, "list not loaded") { HistoryKit.shows(page, name) }
        AppStart.clickText(page, name)
        HistoryKit.tap(page, "Customer add to list")
        HistoryKit.expect(page, "not on the bill") { page.billViewModel.crmUserId() == id && page.billViewModel.currentBillOrder !== bill }
        return page
    }

    /** Back on [page] once a page it started has closed: the system resumes it (the app notes the page in front on resume). */
    fun backTo(page: Activity) = InstrumentationRegistry.getInstrumentation().callActivityOnResume(page)

    /** Types [text] into the [index]th text field of the topmost open dialog. */
    fun type(activity: Activity, index: Int, text: String) {
        val root = ShadowDialog.getShownDialogs().filter { it.isShowing }.mapNotNull { it.window?.decorView }.last().let(::rootOf)!!
        AppStart.nodes(root).filter { SemanticsActions.SetText in it.config }[index]
            .config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(text))
        HistoryKit.until(activity, 1) { false }
    }

    private fun rootOf(v: View): RootForTest? =
        v as? RootForTest ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { rootOf(g.getChildAt(it)) } }
}
