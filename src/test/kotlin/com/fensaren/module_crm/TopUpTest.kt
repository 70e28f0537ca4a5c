/*
 * Seeds a top-up rule, allows top-ups and opens a cash pay channel on the backend, then signs in,
 * adds a shift and walks the customer list's Reload flow. The result is checked on both sides: the
 * member's wallet reaches 5500, and the backend holds exactly one top-up order with amount 5000
 * and gift 500.
 */
package com.fensaren.module_crm

import backend.CrmEndpoints
import backend.ShiftEndpoints
import backend.ShiftRec
import backend.ShopEndpoints
import com.google.gson.JsonParser
import com.fensaren.module_order_list.HistoryKit
import com.fensaren.orderpin.AppStart
import com.fensaren.orderpin.AppStartRunner
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** From the bill's customer list a member's stored value is topped up by a top-up rule (pay 50.00, get 5.00 more) in cash. */
@RunWith(AppStartRunner::class)
@Config(qualifiers = AppStart.SCREEN)
class TopUpTest {

    @Test
    fun topUpByRuleCreditsTheMember() {
        AppStart.rebind()
        val server = AppStart.backend
        // Amounts are in hundredths: 5000 pays 50.00 and 500 adds 5.00, which the screen shows as
        // "50.00 + 5.00".
        CrmEndpoints.addTopUpRule(server, AppStart.shop.supplierId, 5000, 500)
        CrmEndpoints.setTopUpAllowed(server, AppStart.shop.supplierId, true)
        ShopEndpoints.setSetting(server, ShopEndpoints.FULL_SETTING, AppStart.shop.shopId, // the channels a top-up is paid with
            JsonParser.parseString("""{"payChannelList":[{"id":"cash","name":"Cash","enum":"cash","is_open":true}]}""").asJsonObject)
        AppStart.signIn()
        // The shift record is added to the backend state after sign-in, keyed to this shop and
        // this cashier, with the current time.
        ShiftEndpoints.state(server).shifts += ShiftRec("sh-topup", AppStart.shop.shopId, AppStart.cashier.userId, "Sam", System.currentTimeMillis(), 0)
        val member = CrmKit.customer("m-topup", "Bo Chen", "5550199")
        val page = CrmKit.customerList()
        // The row must show both the member and its Reload action before the action is clicked.
        HistoryKit.expect(page, "no top-up on the rows") { HistoryKit.shows(page, "Bo Chen", "Reload") }
        AppStart.clickText(page, "Reload")
        HistoryKit.expect(page, "no top-up rules") { HistoryKit.shows(page, "50.00 + 5.00", "Cash") }
        // The rule's row text holds more than "50.00 + 5.00", so the full matching screen text is
        // looked up and clicked.
        AppStart.clickText(page, AppStart.screenText(page).first { it.contains("50.00 + 5.00") })
        AppStart.clickText(page, "Cash")
        HistoryKit.tap(page, "Confirm")
        // 5500 is the 5000 paid plus the rule's 500 gift.
        HistoryKit.expect(page, "not topped up") { member.wallet == 5500L }
        // The list must hold one order only, so a doubled submission would give two pairs and
        // fail.
        assertEquals(listOf(5000L to 500L), CrmEndpoints.state(server).topUpOrders.map { it.amount to it.gift })
    }
}
