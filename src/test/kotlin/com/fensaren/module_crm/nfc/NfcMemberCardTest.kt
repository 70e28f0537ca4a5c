/*
 * Seeds a customer with a card number, opens the card reader from the bill's customer list, and
 * types that number into the reader. It then fires the field's IME action to submit the number.
 * The reader must finish, and the bill must name the seeded customer.
 */
package com.fensaren.module_crm.nfc

import androidx.compose.ui.semantics.SemanticsActions
import com.fensaren.module_crm.CrmKit
import com.fensaren.module_order.common_order.OrderingSetup
import com.fensaren.module_order_list.HistoryKit
import com.fensaren.orderpin.AppStart
import com.fensaren.orderpin.AppStartRunner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** The bill's customer list reads a member card (/module_crm/nfc_scan_page): the card's member is on the bill, the list closed. */
@RunWith(AppStartRunner::class)
@Config(qualifiers = AppStart.SCREEN)
class NfcMemberCardTest {

    @Test
    fun cardReadPutsItsMemberOnTheBill() {
        AppStart.rebind()
        AppStart.signIn()
        // This card number is what the reader is given, so the lookup resolves to "c-53".
        CrmKit.customer("c-53", "Lea Wong", "5550153", card = "0012345678")
        val page = CrmKit.customerList()
        AppStart.clickText(page, "Card read")
        val scan = OrderingSetup.started(NfcScanActivity::class.java)
        AppStart.type(scan, "0012345678")
        // The first node with an IME action is the number field; no button is tapped, so invoking
        // that action is what submits the number.
        AppStart.roots(scan).flatMap { AppStart.nodes(it) }.first { SemanticsActions.OnImeAction in it.config }
            .config[SemanticsActions.OnImeAction].action!!.invoke()
        // The reader finishing shows the card was accepted; until uses its default limit here.
        assertTrue("reader still open: ${AppStart.screenText(scan)}", OrderingSetup.until(scan) { scan.isFinishing })
        AppStart.end(scan)
        // The list title disappearing shows the list closed as well as the reader.
        HistoryKit.expect(page, "not on the bill") { !HistoryKit.shows(page, "Customer list title") && HistoryKit.shows(page, "Lea Wong") }
        // The check is exact, on the customer id the bill's view model holds.
        assertEquals("c-53", page.billViewModel.crmUserId())
    }
}
