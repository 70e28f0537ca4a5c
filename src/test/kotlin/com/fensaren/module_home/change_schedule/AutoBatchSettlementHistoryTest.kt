package com.fensaren.module_home.change_schedule

import app.router.home.RouterHome
import backend.SettleRecord
import backend.ShiftEndpoints
import com.fensaren.orderpin.AppStart
import com.fensaren.orderpin.AppStartRunner
import com.google.gson.JsonObject
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/**
 * J42 (its history): a terminal's scheduled batch reported to the server (what the auto batch
 * loop sends to transaction/settle/record) shows in the auto batch settlement history.
 */
@RunWith(AppStartRunner::class)
@Config(qualifiers = AppStart.SCREEN)
class AutoBatchSettlementHistoryTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun startBackend() {
            AppStart.backend
        }
    }

    @Test
    fun historyShowsTheScheduledBatch() {
        AppStart.rebind()
        AppStart.signIn()
        ShiftEndpoints.state(AppStart.backend).settleRecords += SettleRecord(AppStart.shop.shopId, JsonObject().apply {
            addProperty("payment_channel", "payments_hub"); addProperty("settle_behavior", "auto"); addProperty("status", "success")
            addProperty("settle_id", "SN42"); addProperty("settle_terminal_name", "Counter PAX"); addProperty("settle_total", 12_345L)
        }, System.currentTimeMillis())
        RouterHome.openAutoBatchSettlement()
        val page = AppStart.start(AppStart.nextStarted()!!)
        val shown = ShiftUi.shows(page, "Counter PAX\n(SN42)", 40)
        assertTrue(AppStart.screenText(page).toString(), shown)
    }
}
