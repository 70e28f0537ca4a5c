package com.fensaren.module_home.change_schedule

import com.fensaren.module_home.R
import backend.CardTransaction
import backend.ShiftEndpoints
import com.fensaren.module_order_list.HistoryKit
import com.fensaren.orderpin.AppStart
import com.fensaren.orderpin.AppStartRunner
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
        ShiftEndpoints.addTransaction(AppStart.backend, CardTransaction("j41b", shop, "pax1", "Counter", 1_000L, AppStart.cashier.userId, "Sam", "U41", settled = true))
        val page = ShiftUi.accountMenu(main, main.getString(R.string.settlement_daily_ettlement))!!
        val vm = (page as DailySettlementActivity).shiftViewModel
        HistoryKit.expect(page, "no unsettled sale (state: query=${vm.queryLoadState.value} load=${vm.loadState.value} open=${vm.isCashDrawerOpen} shift=${vm.isShiftOpen()} ch=${vm.payChannels.value} items=${vm.getUnSettledTransactions().size})") { HistoryKit.shows(page, "T41", "End batch settlement") }
        HistoryKit.expect(page, "a settled sale is listed", 1) { !HistoryKit.shows(page, "U41") }
    }
}
