/*
 * Two tests against the daily settlement page reached from the account menu. The first seeds an
 * unsettled and a settled sale on the same terminal and expects only the unsettled one's T41 next
 * to End batch settlement. The second stores a payment setting with a WalLee channel before
 * signing in and checks that the list is still open some seconds after it appeared. In finally it
 * puts back an empty setting and clears the app's cached copy, so later tests don't see WalLee.
 */
package com.fensaren.module_home.change_schedule

import com.fensaren.module_home.R
import backend.CardTransaction
import backend.ShiftEndpoints
import backend.StoreSettingsEndpoints
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.fensaren.module_order_list.HistoryKit
import com.fensaren.orderpin.AppStart
import com.fensaren.orderpin.AppStartRunner
import com.fensaren.project_common.cache.CacheStore
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** Daily settlement (the account menu's entry) lists the terminals' unsettled card sales for the batch. */
@RunWith(AppStartRunner::class)
@Config(qualifiers = AppStart.SCREEN)
class DailySettlementTest {

    @Test
    fun unsettledSalesAreListedForTheBatch() {
        AppStart.rebind()
        val main = AppStart.signIn()
        val shop = AppStart.shop.shopId
        ShiftEndpoints.addTransaction(AppStart.backend, CardTransaction("j41a", shop, "pax1", "Counter", 4_200L, AppStart.cashier.userId, "Sam", "T41"))
        // Same terminal and cashier, but settled, so it must stay off the list.
        ShiftEndpoints.addTransaction(AppStart.backend, CardTransaction("j41b", shop, "pax1", "Counter", 1_000L, AppStart.cashier.userId, "Sam", "U41", settled = true))
        val page = ShiftUi.accountMenu(main, main.getString(R.string.settlement_daily_ettlement))!!
        val vm = (page as DailySettlementActivity).shiftViewModel
        HistoryKit.expect(page, "no unsettled sale (state: query=${vm.queryLoadState.value} load=${vm.loadState.value} open=${vm.isCashDrawerOpen} shift=${vm.isShiftOpen()} ch=${vm.payChannels.value} items=${vm.getUnSettledTransactions().size})") { HistoryKit.shows(page, "T41", "End batch settlement") }
        // A negative check, run with a short limit of 1 once the list is known to be showing.
        HistoryKit.expect(page, "a settled sale is listed", 1) { !HistoryKit.shows(page, "U41") }
    }

    /** With a WalLee channel the settlement list stays open once the shift detail has loaded. */
    @Test
    fun walLeeSettlementListStaysOpen() {
        AppStart.rebind()
        StoreSettingsEndpoints.setDocument(AppStart.backend, StoreSettingsEndpoints.PAYMENT_SETTING, AppStart.shop.shopId,
            JsonParser.parseString("""{"pay_channel_list":[{"id":"w1","name":"WalLee","enum":"wallee","is_open":true}]}""").asJsonObject)
        try {
            val main = AppStart.signIn()
            ShiftEndpoints.addTransaction(AppStart.backend, CardTransaction("w41", AppStart.shop.shopId, "pax1", "Counter", 900L, AppStart.cashier.userId, "Sam", "W41"))
            val page = ShiftUi.accountMenu(main, main.getString(R.string.settlement_daily_ettlement))!!
            // Stops at whichever comes first, the list or the page finishing; the checks below
            // tell them apart.
            HistoryKit.expect(page, "no WalLee settlement list", 15) { HistoryKit.shows(page, "End batch settlement") || page.isFinishing }
            // The condition never holds, so this just waits out its limit of 3.
            AppStart.waitUntil(3) { false }
            HistoryKit.expect(page, "the list closed once the detail loaded", 1) { !page.isFinishing && HistoryKit.shows(page, "End batch settlement") }
        } finally {
            StoreSettingsEndpoints.setDocument(AppStart.backend, StoreSettingsEndpoints.PAYMENT_SETTING, AppStart.shop.shopId, JsonObject())
            // the app keeps the payment setting it fetched: later sign-ins must not find WalLee there
            AppStart.offMain { CacheStore.putString(AppStart.app, "preference_key_payment_configuration", "") }
        }
    }
}
