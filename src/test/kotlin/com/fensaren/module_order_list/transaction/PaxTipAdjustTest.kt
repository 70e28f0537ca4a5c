/*
 * Turns on card payments, tips and the bills feature for the shop, then pairs a PAX terminal
 * listening on 127.0.0.1. It seeds an order paid by one card sale taken on that terminal. The test
 * opens the transactions page from the workbench, enters a tip for the sale, and checks that the
 * terminal received an adjust and the backend recorded the tip. scrollTo reaches Compose semantics
 * nodes by walking the activity's view tree, so the tip pane can be scrolled.
 */
package com.fensaren.module_order_list.transaction

import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import backend.CheckoutEndpoints
import backend.HistoryBill
import backend.HistoryDish
import backend.HistoryOrder
import backend.HistoryTransaction
import backend.OrderHistoryEndpoints
import backend.PaxTerminalStandIn
import backend.ShopEndpoints
import backend.StoreSettingsEndpoints
import backend.ThirdPartyTerminalRecord
import com.fensaren.module_order_list.HistoryKit
import com.fensaren.orderpin.AppStart
import com.fensaren.orderpin.AppStartRunner
import com.fensaren.orderpin.R
import com.fensaren.orderpin.main.ui.signedInMain
import com.google.gson.JsonParser
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** Tip adjust: the tip of a card sale taken on the shop's PAX terminal is entered afterwards on the transactions page. */
@RunWith(AppStartRunner::class)
@Config(qualifiers = AppStart.SCREEN)
class PaxTipAdjustTest {

    @Test
    fun tipEnteredOnTheTransactionsPageIsAdjustedOnTheTerminalAndRecorded() {
        AppStart.rebind()
        val shop = AppStart.shop.shopId
        // card payments and tips on; the bills feature on (the workbench's transactions entry)
        CheckoutEndpoints.setPaymentConfiguration(AppStart.backend, shop, JsonParser.parseString(
            """{"pay_channel_list":[{"id":"payments_hub","name":"Card","enum":"payments_hub","is_open":true}],"tips":{"enable":true}}""").asJsonObject)
        ShopEndpoints.setSetting(AppStart.backend, ShopEndpoints.OPERATE_SETTING, shop, JsonParser.parseString("""{"feature_setting":{"bill":true}}""").asJsonObject)
        // use closes the terminal when the block ends, whether the assertions pass or throw.
        PaxTerminalStandIn("SN-3702", "A35").use { pax ->
            // the shop's paired PAX terminal and the card sale it took, as the backend keeps them
            StoreSettingsEndpoints.state(AppStart.backend).terminals += ThirdPartyTerminalRecord("pax37", shop, "payments_hub", JsonObject().apply {
                // The terminal record points the app at pax's local port, and its sn matches the
                // serial pax was created with.
                addProperty("terminal_name", "Front desk"); addProperty("ip", "127.0.0.1"); addProperty("port", pax.port.toString())
                addProperty("app_type", "pax_si"); addProperty("sn", "SN-3702")
            })
            // The sale is kept in a variable so the test can later read tipsEntered and tips from
            // the backend's own record. deviceId pax37 ties the sale to the terminal record above.
            val sale = HistoryTransaction("T3702", "payments_hub", 4_000L, deviceId = "pax37", deviceName = "Front desk")
            OrderHistoryEndpoints.addOrder(AppStart.backend, HistoryOrder("O-3702", shop, tableNum = "T7", staffName = "Sam",
                dishes = listOf(HistoryDish("O-3702-d1", "Steak", 1, 4_000L)), bills = mutableListOf(HistoryBill("O-3702-b1", "B-O-3702", mutableListOf(sale)))))

            val main = signedInMain()
            AppStart.click(main, "main_workbench_open")
            // The workbench item's test tag embeds the resource id of the tips icon, so the tag is
            // built from R at run time.
            val entry = "main_workbench_item_${R.drawable.ic_work_bench_transaction_tips}"
            // This polls every Compose root of the main screen until some node carries the entry's
            // test tag.
            HistoryKit.expect(main, "no transactions entry") { AppStart.roots(main).flatMap { AppStart.nodes(it) }.any { it.config.getOrNull(SemanticsProperties.TestTag) == entry } }
            AppStart.click(main, entry)
            val page = AppStart.start(HistoryKit.started(TransactionTipsActivity::class.java.name)!!)
            HistoryKit.expect(page, "no tip entry tab") { HistoryKit.shows(page, "Transaction tip entry") }
            HistoryKit.tap(page, "Transaction tip entry")
            HistoryKit.expect(page, "the card sale is not listed for tips") { HistoryKit.shows(page, "B-O-3702") }
            AppStart.clickText(page, "B-O-3702")
            HistoryKit.expect(page, "no tip keypad") { HistoryKit.shows(page, "Israel submit") }
            scrollTo(page, "Israel submit") // the tip pane scrolls: the keypad and its submit button sit below the amounts
            // Tapping "5" then "00" enters 500, in the same minor units as the 4_000 sale, which
            // gives 5.00 on 40.00.
            HistoryKit.tap(page, "5")
            HistoryKit.tap(page, "00")
            HistoryKit.tap(page, "Israel submit")
            HistoryKit.expect(page, "the terminal got no adjust (commands ${pax.commands})") { pax.adjusts.isNotEmpty() }
            // The terminal must have received exactly one adjust: transaction T3702 with a tip of
            // 500.
            assertEquals(listOf("T3702" to 500L), pax.adjusts)
            // The backend flag is polled rather than read once, because it may be set after the
            // terminal's adjust.
            HistoryKit.expect(page, "the tip is not recorded at the backend") { sale.tipsEntered }
            assertEquals(500L, sale.tips)
        }
    }

    /** Scrolls the scrolling pane that holds [text] as far down as it goes (a swipe up on it). */
    private fun scrollTo(page: android.app.Activity, text: String) {
        // Compose roots are views that implement RootForTest, and they are gathered by a recursive
        // walk down from the decor view.
        val roots = mutableListOf<RootForTest>()
        fun view(v: View) { if (v is RootForTest) roots += v; if (v is ViewGroup) for (i in 0 until v.childCount) view(v.getChildAt(i)) }
        view(page.window.decorView)
        // The search starts from the parent of the first node whose text equals text exactly.
        // first throws if no node matches.
        var node = roots.flatMap { AppStart.nodes(it) }.first { n -> n.config.getOrNull(SemanticsProperties.Text)?.any { it.text == text } == true }.parent
        // The loop climbs to the nearest ancestor that supports ScrollBy. If none is found, node
        // becomes null and the !! below fails.
        while (node != null && SemanticsActions.ScrollBy !in node.config) node = node.parent
        // A delta of 10,000 on the y axis asks for far more scrolling than the pane can take, so
        // it stops at its end.
        node!!.config[SemanticsActions.ScrollBy].action!!.invoke(0f, 10_000f)
        // The condition is never true, so this is a fixed wait of 2 that lets the scrolled layout
        // settle before the taps.
        HistoryKit.until(page, 2) { false }
    }
}
