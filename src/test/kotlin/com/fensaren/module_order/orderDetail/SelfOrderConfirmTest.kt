/*
 * Opens table Q7's order page with two self-order rounds waiting to be confirmed and has the
 * cashier settle them by touch. One round is a QR order and the other has origin "kiosk". The
 * class seed puts the shared menu and table Q7 in the backend. The test confirms the first waiting
 * round and flags the next, then reads the backend's round handles for their status and abnormal
 * flag. topmost and tapTopmost pick the node drawn last for a text, so a tap lands on the open
 * panel, not the page beneath it.
 */
package com.fensaren.module_order.orderDetail

import android.app.Activity
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import backend.OrderEndpoints
import backend.TableEndpoints
import com.fensaren.module_home.new_ui.Screen
import com.fensaren.module_order.common_order.OrderingSetup
import com.fensaren.orderpin.AppStart
import com.fensaren.orderpin.AppStartRunner
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import kotlin.math.abs

/** A table's QR and kiosk rounds wait on the order page (/module_order/order_detail) until the cashier confirms or flags each. */
@RunWith(AppStartRunner::class)
@Config(qualifiers = AppStart.SCREEN)
class SelfOrderConfirmTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun seed() {
            // Gives dishes d1/k1 (Beef Noodles) and d2/k2 (Fried Rice), which the two rounds below
            // order.
            OrderingSetup.seed()
            val shop = AppStart.shop.shopId
            // The id "id-Q7" is the table id both self-order rounds name.
            TableEndpoints.addTable(AppStart.backend, shop, TableEndpoints.addGroup(AppStart.backend, shop, "Patio"), "Q7", id = "id-Q7")
        }
    }

    /** The node showing [text] that is drawn last (the open panel's, over the page's own of that name), with its root. */
    private fun topmost(page: Activity, text: String): Pair<RootForTest, SemanticsNode> =
        AppStart.roots(page).flatMap { r -> AppStart.nodes(r).map { r to it } }
            .last { (_, n) -> n.config.getOrNull(SemanticsProperties.Text)?.any { it.text == text } == true }

    /** A touch on what shows [text] in the open panel. */
    private fun tapTopmost(page: Activity, text: String) {
        // Uses last, so this throws NoSuchElementException when nothing shows the text.
        val (root, node) = topmost(page, text)
        val centre = node.boundsInRoot.center
        val time = SystemClock.uptimeMillis()
        // A real down then up at one point, not the OnClick action, reaches a button that reads
        // the pointer.
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            (root as View).dispatchTouchEvent(MotionEvent.obtain(time, time + 50, action, centre.x, centre.y, 0))
            // The condition never holds, so each event just gets up to a second to be handled.
            AppStart.waitUntil(1) { false }
        }
    }

    @Test
    fun cashierConfirmsOneRoundAndFlagsTheOther() {
        AppStart.rebind()
        val server = AppStart.backend
        // Both rounds exist before sign-in; qr and kiosk stay as handles whose status and abnormal
        // flag the asserts read.
        val qr = OrderEndpoints.addSelfOrder(server, AppStart.shop.shopId, "id-Q7", "Q7",
            JsonParser.parseString("""[{"dishes_id":"d1","sku_id":"k1","quantity":2}]""").asJsonArray)
        val kiosk = OrderEndpoints.addSelfOrder(server, AppStart.shop.shopId, "id-Q7", "Q7",
            JsonParser.parseString("""[{"dishes_id":"d2","sku_id":"k2","quantity":1}]""").asJsonArray, origin = "kiosk")
        val main = AppStart.signIn()
        assertTrue(Screen.shows(main, "Tables"))
        AppStart.clickText(main, "Tables")
        assertTrue(AppStart.screenText(main).toString(), Screen.shows(main, "Q7"))
        AppStart.clickText(main, "Q7")
        val page = OrderingSetup.started(OrderDetailActivity::class.java)
        fun shows(vararg texts: String) = assertTrue(AppStart.screenText(page).toString(),
            OrderingSetup.until(page) { AppStart.screenText(page).containsAll(texts.toList()) })
        // Once the QR round is confirmed the kiosk round is the only one left as "#1", so the same
        // text opens it next.
        val waiting = "#1 · To confirm"
        shows(waiting, "#2 · To confirm")

        // the QR round opened and confirmed: its panel closes (no second confirm) and it leaves the waiting list
        AppStart.clickText(page, waiting)
        tapTopmost(page, "Confirm")
        assertTrue("not confirmed", OrderingSetup.until(page) { qr.status == "confirmed" })
        assertTrue(AppStart.screenText(page).toString(), OrderingSetup.until(page) {
            // No "Payment info" line means the confirm panel closed.
            AppStart.screenText(page).let { s -> "#2 · To confirm" !in s && s.none { it.startsWith("Payment info") } } })

        // the kiosk round opened and flagged (the icon beside its cancel button)
        AppStart.clickText(page, waiting)
        val (root, cancel) = topmost(page, "Cancel")
        // The flag icon has no text: it is the last clickable node wholly left of Cancel whose
        // centre is within 1 px vertically, e.g. right edge 280 against Cancel's left 300, centre
        // y 500.4 against 500.
        AppStart.nodes(root).last { SemanticsActions.OnClick in it.config && it.boundsInRoot.right <= cancel.boundsInRoot.left &&
            abs(it.boundsInRoot.center.y - cancel.boundsInRoot.center.y) < 1f }.config[SemanticsActions.OnClick].action!!.invoke()
        shows("Order mark abnormal title")
        AppStart.clickText(page, "Confirm")
        assertTrue("not flagged", OrderingSetup.until(page) { kiosk.abnormal })
        // Flagging does not confirm: the round still waits.
        assertEquals("to_confirm", kiosk.status)
        // The title now offers the reverse, marking it normal.
        shows("Order mark normal title")
    }
}
