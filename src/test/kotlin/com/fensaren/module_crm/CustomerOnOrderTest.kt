/*
 * Searches the bill's customer list by name, attaches the customer found, and checks the
 * customer's id on the bill's view model. Two customers are seeded so that the search has a row to
 * filter out. Each step waits on HistoryKit.expect for the screen to reach the expected state
 * before the next action runs.
 */
package com.fensaren.module_crm

import com.fensaren.module_order_list.HistoryKit
import com.fensaren.orderpin.AppStart
import com.fensaren.orderpin.AppStartRunner
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** On the bill the cashier opens the customer list, finds a customer by name and attaches them: the bill names them. */
@RunWith(AppStartRunner::class)
@Config(qualifiers = AppStart.SCREEN)
class CustomerOnOrderTest {

    @Test
    fun customerFoundByNameIsAttachedToTheBill() {
        AppStart.rebind()
        AppStart.signIn()
        CrmKit.customer("c-48", "Ana Lima", "5550148")
        CrmKit.customer("c-48b", "Bo Chen", "5550149")
        val page = CrmKit.customerList()
        // The test waits for the second customer, not the first, which proves the unfiltered list
        // has loaded before typing narrows it.
        HistoryKit.expect(page, "list not loaded") { HistoryKit.shows(page, "Bo Chen") }
        CrmKit.type(page, 0, "Ana")
        // Both halves matter: "Bo Chen" disappearing shows the filter ran, not just that the list
        // still holds Ana Lima.
        HistoryKit.expect(page, "not searched") { HistoryKit.shows(page, "Ana Lima") && !HistoryKit.shows(page, "Bo Chen") }
        AppStart.clickText(page, "Ana Lima")
        HistoryKit.tap(page, "Customer add to list")
        // The list title disappearing shows the list closed, and the name still showing means it
        // is now on the bill.
        HistoryKit.expect(page, "not on the bill") { !HistoryKit.shows(page, "Customer list title") && HistoryKit.shows(page, "Ana Lima") }
        // The check is exact, so the other seeded id "c-48b", which shares the prefix, would fail
        // it.
        assertEquals("c-48", page.billViewModel.crmUserId())
    }
}
