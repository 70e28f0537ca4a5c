package com.fensaren.module_crm.nfc

import androidx.compose.ui.semantics.SemanticsActions
import com.fensaren.data.table.model.EmptyPlaceOrderParamsModel
import com.fensaren.module_order.common_order.OrderingSetup
import com.fensaren.module_order.common_order.cardNumber
import com.fensaren.module_order.common_order.inputState
import com.fensaren.module_order.common_order.memberDialog
import com.fensaren.module_order.common_order.memberState
import com.fensaren.orderpin.AppStart
import com.fensaren.orderpin.AppStartRunner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** J53: from the order page's member search the card reader (/module_crm/nfc_scan_page) reads a card into the search. */
@RunWith(AppStartRunner::class)
@Config(qualifiers = AppStart.SCREEN)
class NfcMemberCardTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun seed() = OrderingSetup.seed()
    }

    @Test
    fun cardReadGoesIntoTheMemberSearch() {
        AppStart.rebind()
        AppStart.signIn()
        val page = OrderingSetup.openOrderPage(EmptyPlaceOrderParamsModel(orderType = "take-away"))
        assertTrue(OrderingSetup.until(page) { AppStart.screenText(page).contains("···") })
        AppStart.clickText(page, "···") // the cart's more menu: it hands the order's customer state to the CRM
        assertTrue(OrderingSetup.until(page) { page.crmViewModel.filterState != null })
        page.crmViewModel.toNfcScanPage()
        OrderingSetup.until(page, 2) { false }
        val scan = OrderingSetup.started(NfcScanActivity::class.java)
        AppStart.type(scan, "0012345678")
        AppStart.roots(scan).flatMap { AppStart.nodes(it) }.first { SemanticsActions.OnImeAction in it.config }
            .config[SemanticsActions.OnImeAction].action!!.invoke()
        val closed = OrderingSetup.until(scan) { scan.isFinishing }
        assertTrue("reader still open: ${AppStart.screenText(scan)}", closed)
        val field = page.commonOrderViewModel.memberState().memberDialog().inputState().cardNumber()
        assertTrue(OrderingSetup.until(page) { field.value.isNotEmpty() })
        assertEquals("0012345678", field.value)
    }
}
