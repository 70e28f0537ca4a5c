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
 * Error path: at the scheduled time one of the shop's two PAX terminals can't be reached. The task
 * retries it, reports it to the server as a failed ("abnormal") auto batch, still closes the other one, and
 * the main screen shows the auto batch error.
 */
@RunWith(AppStartRunner::class)
@Config(qualifiers = AppStart.SCREEN)
class AutoBatchSettlementFailureTest {

    @Test
    fun anUnreachableTerminalIsReportedAndTheNextOneStillCloses() {
        val main = signedInMain()
        val shop = AppStart.shop.shopId
        // Closed right after it is built and kept out of the use block, so only its port number is
        // used.
        val gone = PaxTerminalStandIn("SN-4301", "A35").apply { close() } // switched off: its port refuses
        PaxTerminalStandIn("SN-4302", "A35").use { pax ->
            listOf("pax43a" to gone.port, "pax43b" to pax.port).forEach { (id, port) ->
                StoreSettingsEndpoints.state(AppStart.backend).terminals += ThirdPartyTerminalRecord(id, shop, "payments_hub", JsonObject().apply {
                    addProperty("terminal_name", id); addProperty("ip", "127.0.0.1"); addProperty("port", port.toString())
                    addProperty("app_type", "pax_si"); addProperty("app_name", "BroadPOS")
                })
                ShiftEndpoints.addTransaction(AppStart.backend, CardTransaction("$id-sale", shop, id, id, 1_500L, AppStart.cashier.userId, "Sam"))
            }
            val clock = SimpleDateFormat("HH:mm", Locale.getDefault())
            // Adds one minute, or two once 45 s of the current minute have passed, so the task is
            // running before the set minute starts: at 10:14:30 the time is 10:15, and at 10:14:50
            // it is 10:16.
            val time = clock.format(Calendar.getInstance().apply { add(Calendar.MINUTE, if (get(Calendar.SECOND) < 45) 1 else 2) }.time)
            main.shiftViewModel.updateAutoBatchSettlement(AutoBatchSettlementSettingModel(true, time))
            assertTrue("the scheduled task did not start", AppStart.waitUntil { ScopeHolder.scope?.isActive == true && main.shiftViewModel.autoBatchSettlementState.value.time == time })
            while (clock.format(Date()) != time) Thread.sleep(200)
            // Advances the main looper by a minute so the task's one-minute wait there runs out.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1))
            val records = ShiftEndpoints.state(AppStart.backend).settleRecords
            // Null until a record with that settle_id exists for the shop; the safe call skips
            // records that have no settle_id.
            fun record(id: String) = records.firstOrNull { it.shopId == shop && it.fields.get("settle_id")?.asString == id }?.fields
            assertTrue("records ${records.map { it.fields }}, commands ${pax.commands}", AppStart.waitUntil { record("pax43a") != null && record("pax43b") != null })
            val failed = record("pax43a")!!
            assertEquals(listOf("abnormal", "auto", "Settlement PAX device not connected"),
                listOf("status", "settle_behavior", "failure_reason").map { failed.get(it).asString })
            assertEquals("success", record("pax43b")!!.get("status").asString)
            // Only the reachable terminal's sale is marked settled.
            assertEquals(listOf(false, true), listOf("pax43a-sale", "pax43b-sale").map { id -> ShiftEndpoints.state(AppStart.backend).transactions.single { it.id == id }.settled })
            // the main screen tells the cashier the automatic batch went wrong
            assertTrue(AppStart.screenText(main).toString(), AppStart.waitUntil { AppStart.screenText(main).contains("Settlement auto settlement error 1") })
        }
    }
}
