package com.fensaren.module_crm.gift_card

import android.app.Activity
import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import backend.CrmEndpoints
import backend.StoreSettingsEndpoints
import com.fensaren.module_checkout.BillActivity
import com.fensaren.module_checkout.CheckoutSetup
import com.fensaren.module_order.common_order.CommonOrderActivity
import com.fensaren.module_order.common_order.OrderingSetup
import com.fensaren.module_order_list.HistoryKit
import com.fensaren.orderpin.AppStart
import com.fensaren.orderpin.AppStartRunner
import app.common.ui.ToastManager
import com.fensaren.module_crm.R
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/**
 * The sidebar's Gift card opens the gift card order; its tiles open the gift card page (GiftCardActivity):
 * "check balance" of a keyed-in card, which is then reloaded with a denomination, "sales" of a new e-gift card and of a
 * keyed-in card in stock. Each comes back to the order as a line; a card in the order can't be keyed in again. The cart is
 * checked out as a gift card order and paid in cash: the cards are activated and reloaded, and the paid page offers to send
 * the card numbers.
 */
@RunWith(AppStartRunner::class)
@Config(qualifiers = AppStart.SCREEN)
class GiftCardTest {

    /** The gift card page the order page started for [tile], and the request that started it. */
    private fun giftPage(order: Activity, tile: String): Pair<Intent, Activity> {
        HistoryKit.tap(order, tile)
        var asked: Intent? = null
        HistoryKit.expect(order, "no gift card page") { shadowOf(order).nextStartedActivityForResult?.intent?.also { asked = it } != null }
        return asked!! to AppStart.start(asked!!)
    }

    /** Picks the denomination showing [amount], taps [button] and hands the page's result back to [order]. */
    private fun confirm(order: Activity, page: Pair<Intent, Activity>, amount: String, button: String) {
        val gift = page.second
        HistoryKit.expect(gift, "no denominations") { AppStart.screenText(gift).any { it.contains(amount) } }
        AppStart.clickText(gift, AppStart.screenText(gift).first { it.contains(amount) })
        HistoryKit.tap(gift, button)
        HistoryKit.expect(gift, "not returned") { gift.isFinishing }
        shadowOf(order).receiveResult(page.first, shadowOf(gift).resultCode, shadowOf(gift).resultIntent)
        AppStart.end(gift)
    }

    /** The keypad's done key: the third column ("9") of its last row ("0"). */
    private fun done(gift: Activity) {
        val key = { r: RootForTest, t: String -> AppStart.nodes(r).firstOrNull { n -> n.config.getOrNull(SemanticsProperties.Text)?.any { it.text == t } == true } }
        val root = ShadowDialog.getShownDialogs().filter { it.isShowing }.mapNotNull { it.window?.decorView?.let(::rootOf) }.last { key(it, "9") != null }
        val at = Offset(key(root, "9")!!.boundsInRoot.center.x, key(root, "0")!!.boundsInRoot.center.y)
        val time = SystemClock.uptimeMillis()
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            (root as View).dispatchTouchEvent(MotionEvent.obtain(time, time + 50, action, at.x, at.y, 0))
        }
        HistoryKit.until(gift, 1) { false }
    }

    private fun rootOf(v: View): RootForTest? =
        v as? RootForTest ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { rootOf(g.getChildAt(it)) } }

    @Test
    fun cardIsCheckedReloadedAndSoldFromTheSidebar() {
        AppStart.rebind()
        CheckoutSetup.payChannels("cash" to "Cash")
        CrmEndpoints.addGiftCard(AppStart.backend, AppStart.shop.supplierId, "13572468", status = "activated", balance = 2500)
        CrmEndpoints.addGiftCard(AppStart.backend, AppStart.shop.supplierId, "24680013") // in stock: not sold yet
        StoreSettingsEndpoints.setDocument(
            AppStart.backend, StoreSettingsEndpoints.COMPANY_SETTING, AppStart.shop.supplierId, JsonParser.parseString(
                """{"gift_card_setting":{"is_open":true,"card_reload_setting":{"is_open":true},
                "denomination_setting":{"denomination_list":[1000,5000],"custom_denomination":{"is_open":true}}}}""",
            ).asJsonObject,
        )
        val main = AppStart.signIn() // the company setting (gift card on, denominations, reload) is read and kept at sign-in
        HistoryKit.expect(main, "no gift card entry") { HistoryKit.shows(main, "Gift card") }
        AppStart.clickText(main, "Gift card")
        val order = OrderingSetup.started(CommonOrderActivity::class.java)
        // the reload tile comes in ahead of "check balance" once the setting is read: tap when all three stand
        HistoryKit.expect(order, "no gift card tiles") { HistoryKit.shows(order, "Gift card check balance", "Gift card sales", "Gift card reload") }

        val check = giftPage(order, "Gift card check balance")
        HistoryKit.expect(check.second, "no select page") { HistoryKit.shows(check.second, "Gift card key in card number") }
        HistoryKit.tap(check.second, "Gift card key in card number")
        HistoryKit.expect(check.second, "no keypad") { HistoryKit.shows(check.second, "8") }
        "13572468".forEach { HistoryKit.tap(check.second, it.toString()) }
        done(check.second)
        HistoryKit.expect(check.second, "no balance") { HistoryKit.shows(check.second, "Gift card balance", "25.00") }
        HistoryKit.tap(check.second, "Gift card reload")
        confirm(order, check, "50.00", "Confirm")

        val sale = giftPage(order, "Gift card sales")
        HistoryKit.expect(sale.second, "no select page") { HistoryKit.shows(sale.second, "Gift card e-gift card") }
        HistoryKit.tap(sale.second, "Gift card e-gift card")
        confirm(order, sale, "10.00", "Gift card activate")

        val stock = keyIn(order, "24680013")
        confirm(order, stock, "10.00", "Gift card activate")

        val cart = order.commonOrderViewModel.cartItems
        HistoryKit.expect(order, "not in the cart") { cart.size == 3 }
        assertEquals(listOf("13572468" to "reload", "8800000001" to "sales", "24680013" to "sales"),
            cart.map { it.giftCardInfoModel.value!!.card_number to it.giftCardInfoModel.value!!.operate_type })
        val again = keyIn(order, "24680013").second
        HistoryKit.expect(again, "not refused") { ToastManager.toastText.value == again.getString(R.string.gift_card_already_exists) }
        assertEquals(false, HistoryKit.until(again, 3) { HistoryKit.shows(again, "10.00") })

        HistoryKit.tap(order, "Bill check out")
        var checkout: Intent? = null
        HistoryKit.expect(order, "no bill") { HistoryKit.started(BillActivity::class.java.name)?.also { checkout = it } != null }
        val bill = AppStart.start(checkout!!) as BillActivity
        CheckoutSetup.press(bill, CheckoutSetup.checkoutButton(bill, "70.00") ?: throw AssertionError(AppStart.screenText(bill).toString()))
        assertEquals(AppStart.screenText(bill).toString(), false, HistoryKit.shows(bill, "Print dine in")) // tagged as a gift card order
        val cards = CrmEndpoints.state(AppStart.backend).giftCards
        HistoryKit.expect(bill, "cards not sold") { cards["8800000001"]?.status == "activated" }
        HistoryKit.expect(bill, "no card number to send") { HistoryKit.shows(bill, "Gift card send card number") } // the e-gift card sold
        assertEquals(listOf("activated" to 7500L, "activated" to 1000L, "activated" to 1000L),
            listOf("13572468", "8800000001", "24680013").map { cards.getValue(it).status to cards.getValue(it).balance })
    }

    /** "Gift card sales" with the card number [number] keyed in: the gift card page and its request. */
    private fun keyIn(order: Activity, number: String): Pair<Intent, Activity> = giftPage(order, "Gift card sales").also { (_, gift) ->
        HistoryKit.expect(gift, "no select page") { HistoryKit.shows(gift, "Gift card key in card number") }
        HistoryKit.tap(gift, "Gift card key in card number")
        HistoryKit.expect(gift, "no keypad") { HistoryKit.shows(gift, "8") }
        number.forEach { HistoryKit.tap(gift, it.toString()) }
        done(gift)
    }
}
