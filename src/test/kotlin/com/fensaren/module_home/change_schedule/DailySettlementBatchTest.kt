package com.fensaren.module_home.change_schedule

import com.fensaren.module_home.R
import backend.CardTransaction
import backend.PaxTerminalStandIn
import backend.StoreSettingsEndpoints
import backend.ThirdPartyTerminalRecord
import com.google.gson.JsonObject
import backend.ShiftEndpoints
import com.fensaren.module_order_list.HistoryKit
import com.fensaren.orderpin.AppStart
import com.fensaren.orderpin.AppStartRunner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** "End batch settlement" on the daily settlement screen closes the batch of the shop's paired PAX terminal. */
@RunWith(AppStartRunner::class)
@Config(qualifiers = AppStart.SCREEN)
class DailySettlementBatchTest {

    @Test
    fun endingTheBatchClosesThePaxTerminalAndRecordsTheSettlement() {
        AppStart.rebind()
        val main = AppStart.signIn()
        val shop = AppStart.shop.shopId
        PaxTerminalStandIn("SN-4101", "A35").use { pax ->
            // the shop's paired PAX terminal, as the payment terminal page saves it
            StoreSettingsEndpoints.state(AppStart.backend).terminals += ThirdPartyTerminalRecord("pax41", shop, "payments_hub", JsonObject().apply {
                addProperty("terminal_name", "Front desk"); addProperty("ip", "127.0.0.1"); addProperty("port", pax.port.toString())
                addProperty("app_type", "pax_si"); addProperty("sn", "SN-4101"); addProperty("app_name", "BroadPOS")
            })
            ShiftEndpoints.addTransaction(AppStart.backend, CardTransaction("j41c", shop, "pax41", "Front desk", 4_200L, AppStart.cashier.userId, "Sam", "T42"))
            val page = ShiftUi.accountMenu(main, main.getString(R.string.settlement_daily_ettlement)) as DailySettlementActivity
            val vm = page.shiftViewModel
            // Waits for the terminals as well as the text, so the tap below finds a terminal to
            // pick; the message dumps the view model's state.
            HistoryKit.expect(page, "no unsettled sale on the terminal (state: query=${vm.queryLoadState.value} load=${vm.loadState.value} terminals=${vm.getTerminalItems().size} pax=${pax.commands})") {
                HistoryKit.shows(page, "T42", "End batch settlement") && vm.thirdPartyTerminals.isNotEmpty()
            }
            HistoryKit.tap(page, "End batch settlement")
            // Built from the record's terminal_name, its id and its ip; the spacing has to match
            // the row text exactly.
            val row = "Front desk\npax41     127.0.0.1"
            HistoryKit.expect(page, "no batch dialog with the terminal") { HistoryKit.shows(page, row, "Payment settle") }
            HistoryKit.tap(page, row)
            // single() also fails if more than one terminal is listed.
            HistoryKit.expect(page, "terminal not selected") { vm.thirdPartyTerminals.single().isCheck.value }
            HistoryKit.tap(page, "Payment settle")
            HistoryKit.expect(page, "the terminal got no batch close (commands ${pax.commands})") { "BATCHCLOSE" in pax.commands }
            val records = ShiftEndpoints.state(AppStart.backend).settleRecords
            HistoryKit.expect(page, "no settlement recorded") { records.any { it.shopId == shop } }
            // single() fails if the shop has more than one record.
            val record = records.single { it.shopId == shop }.fields
            // settle_brand is expected to carry the record's app_type.
            assertEquals(listOf("pax41", "success", "pax_si"), listOf("settle_id", "status", "settle_brand").map { record.get(it).asString })
            // its serial is read without closing the batch: the settlement is the one batch close
            assertEquals(pax.commands.toString(), 1, pax.commands.count { it == "BATCHCLOSE" })
            // The sale seeded above is now marked settled in the backend.
            assertTrue(ShiftEndpoints.state(AppStart.backend).transactions.single { it.id == "j41c" }.settled)
        }
    }
}
