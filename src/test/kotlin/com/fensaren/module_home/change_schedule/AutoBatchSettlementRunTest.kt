package com.fensaren.module_home.change_schedule

import android.os.Looper
import app.datacache.ScopeHolder
import backend.CardTransaction
import backend.PaxTerminalStandIn
import backend.ShiftEndpoints
import backend.StoreSettingsEndpoints
import backend.ThirdPartyTerminalRecord
import com.fensaren.data.change_schedule.model.AutoBatchSettlementSettingModel
import com.fensaren.orderpin.AppStart
import com.fensaren.orderpin.AppStartRunner
import com.fensaren.orderpin.main.ui.signedInMain
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * The cashier sets the automatic batch settlement to a time of day; at that time the main screen's
 * scheduled task closes the batch of the shop's PAX terminal and reports it to the server as an "auto" batch.
 */
@RunWith(AppStartRunner::class)
@Config(qualifiers = AppStart.SCREEN)
class AutoBatchSettlementRunTest {

    @Test
    fun theScheduledBatchClosesThePaxTerminalAtItsTime() {
        val main = signedInMain()
        val shop = AppStart.shop.shopId
        PaxTerminalStandIn("SN-4201", "A35").use { pax ->
            StoreSettingsEndpoints.state(AppStart.backend).terminals += ThirdPartyTerminalRecord("pax42", shop, "payments_hub", JsonObject().apply {
                addProperty("terminal_name", "Bar"); addProperty("ip", "127.0.0.1"); addProperty("port", pax.port.toString())
                addProperty("app_type", "pax_si"); addProperty("sn", "SN-4201"); addProperty("app_name", "BroadPOS")
            })
            ShiftEndpoints.addTransaction(AppStart.backend, CardTransaction("j42c", shop, "pax42", "Bar", 3_100L, AppStart.cashier.userId, "Sam", "T42"))
            // the setting saved for the next minute (two when this one is nearly over): the loop starts and waits
            val clock = SimpleDateFormat("HH:mm", Locale.getDefault())
            val time = clock.format(Calendar.getInstance().apply { add(Calendar.MINUTE, if (get(Calendar.SECOND) < 45) 1 else 2) }.time)
            main.shiftViewModel.updateAutoBatchSettlement(AutoBatchSettlementSettingModel(true, time))
            assertTrue("the scheduled task did not start", AppStart.waitUntil { ScopeHolder.scope?.isActive == true && main.shiftViewModel.autoBatchSettlementState.value.time == time })
            assertFalse("batch closed before its time", "BATCHCLOSE" in pax.commands)
            // the wall clock reaches the set time and the task's one-minute wait (on the main looper) runs out
            while (clock.format(Date()) != time) Thread.sleep(200)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1))
            val records = ShiftEndpoints.state(AppStart.backend).settleRecords
            assertTrue("no auto batch (ran ${main.shiftViewModel.autoBatchSettlementState.value.lastAutoSettlementTime}, terminals ${main.shiftViewModel.thirdPartyTerminals.size}, commands ${pax.commands}, records ${records.map { it.fields }})", AppStart.waitUntil {
                "BATCHCLOSE" in pax.commands && records.any { r ->
                    r.shopId == shop && listOf("settle_id", "status", "settle_behavior").map { r.fields.get(it)?.asString } == listOf("pax42", "success", "auto")
                }
            })
            assertTrue(ShiftEndpoints.state(AppStart.backend).transactions.single { it.id == "j42c" }.settled)
            assertEquals(pax.commands.toString(), 1, pax.commands.count { it == "BATCHCLOSE" })
        }
    }
}
