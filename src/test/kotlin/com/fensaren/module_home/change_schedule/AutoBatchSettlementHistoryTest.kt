/*
 * Seeds one settle record straight into the backend state, then drives the daily settlement
 * screen: the auto settlement entry, the switch, 02:00 from the drop-down, and save. The wait
 * checks the main screen's view model rather than the daily page's, so the saved setting has to
 * reach it. Then the record page opened from the daily page must show the seeded record.
 */
package com.fensaren.module_home.change_schedule

import app.datacache.ScopeHolder
import backend.SettleRecord
import backend.ShiftEndpoints
import com.fensaren.module_home.R
import com.fensaren.orderpin.AppStart
import com.fensaren.orderpin.AppStartRunner
import com.fensaren.orderpin.main.ui.signedInMain
import com.google.gson.JsonObject
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/**
 * On the daily settlement (the account menu's entry) the cashier sets up the automatic batch settlement
 * (switched on, at its time) and saves it: the main screen's scheduled task starts; "Settlement record" then shows
 * the terminals' scheduled batches reported to the server (what the auto batch loop sends to
 * transaction/settle/record).
 */
@RunWith(AppStartRunner::class)
@Config(qualifiers = AppStart.SCREEN)
class AutoBatchSettlementHistoryTest {

    @Test
    fun cashierSetsUpTheAutoBatchAndSeesItsHistory() {
        val main = signedInMain()
        // Added before the pages open; its terminal_name and settle_id make up the text looked for
        // at the end.
        ShiftEndpoints.state(AppStart.backend).settleRecords += SettleRecord(AppStart.shop.shopId, JsonObject().apply {
            addProperty("payment_channel", "payments_hub"); addProperty("settle_behavior", "auto"); addProperty("status", "success")
            addProperty("settle_id", "SN42"); addProperty("settle_terminal_name", "Counter PAX"); addProperty("settle_total", 12_345L)
        }, System.currentTimeMillis())
        val daily = ShiftUi.accountMenu(main, main.getString(R.string.settlement_daily_ettlement))!!
        val auto = daily.getString(R.string.settlement_auto_settlement)
        assertTrue(AppStart.screenText(daily).toString(), ShiftUi.shows(daily, auto))
        AppStart.clickText(daily, auto)
        assertTrue(AppStart.screenText(daily).toString(), ShiftUi.shows(daily, daily.getString(R.string.common_save)))
        ShiftUi.clickBlank(daily, 0) // the switch
        assertTrue(AppStart.screenText(daily).toString(), ShiftUi.shows(daily, daily.getString(R.string.settlement_auto_settlement_time)))
        ShiftUi.clickBlank(daily, 1) // the time's drop-down
        // Retries the click until it lands, since the popup may not be showing yet.
        assertTrue("no 02:00 to pick", AppStart.waitUntil(5) { AppStart.clickInPopup("02:00") })
        AppStart.clickText(daily, daily.getString(R.string.common_save))
        val state = main.shiftViewModel.autoBatchSettlementState
        val saved = (daily as DailySettlementActivity).shiftViewModel.autoBatchSettlementState
        // The message prints both view models' states and the scope, so a failed wait shows which
        // part lagged.
        assertTrue("the scheduled task did not start (saved ${saved.value.enable} ${saved.value.time}, main ${state.value.enable} ${state.value.time}, scope ${ScopeHolder.scope?.isActive}) ${AppStart.screenText(daily)}", AppStart.waitUntil(10) {
            ScopeHolder.scope?.isActive == true && state.value.enable && state.value.time == "02:00"
        })

        AppStart.clickText(daily, daily.getString(R.string.settlement_settlement_record))
        // The activity the click started; a null from nextStarted fails the test here.
        val page = AppStart.start(AppStart.nextStarted()!!)
        // The terminal name, a line break, then the settle_id in brackets.
        assertTrue(AppStart.screenText(page).toString(), ShiftUi.shows(page, "Counter PAX\n(SN42)", 40))
    }
}
