/*
 * Turns caller ID on in the shop's operate setting, seeds a customer with the caller's number, and
 * sets the hardware page to listen on a free UDP port. Lines in the Whozz Calling layout are then
 * sent to that port from a local socket until the table page shows the caller card. From the card
 * the test creates a take-away order and reads the "params" extra of the intent that order starts.
 * Taps go through touch, which dispatches real down and up events to the Compose root.
 */
package com.fensaren.module_crm.caller_id

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import org.robolectric.shadows.ShadowDialog
import com.fensaren.orderpin.main.ui.MainActivity
import app.callerid.CallerIdState
import backend.CrmEndpoints
import backend.CustomerRec
import backend.ShopEndpoints
import com.fensaren.data.table.model.EmptyPlaceOrderParamsModel
import com.fensaren.orderpin.AppStart
import com.fensaren.orderpin.AppStartRunner
import com.fensaren.orderpin.R
import com.fensaren.orderpin.main.hardware.openHardwarePage
import com.fensaren.orderpin.main.ui.openEntry
import com.google.gson.JsonParser
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** A call reported over UDP (Whozz Calling) shows the caller on the table page and starts a take-away order for them. */
@RunWith(AppStartRunner::class)
@Config(qualifiers = AppStart.SCREEN)
class CallerIdOrderTest {

    /**
     * The backend property is read once, before any test in the class runs.
     */
    companion object {
        @JvmStatic
        @BeforeClass
        fun backend() {
            AppStart.backend
        }
    }

    /** A Whozz Calling line: the number at columns 31-45, the name at 46-61. */
    private fun whozzLine(phone: String, name: String): ByteArray {
        // A fixed header is padded with spaces to 70 characters, so the number and name columns
        // exist to be overwritten.
        val line = StringBuilder("01 I  0000 G A1 12/16 10:30 AM ".padEnd(70))
        // replace overwrites in place without shifting the rest: "555-010-2000" fills columns 31
        // to 42, and "ANN LEE" fills 46 to 52.
        line.replace(31, 31 + phone.length, phone)
        line.replace(46, 46 + name.length, name)
        return line.toString().toByteArray()
    }

    @OptIn(androidx.compose.ui.InternalComposeUiApi::class, androidx.compose.ui.ExperimentalComposeUiApi::class)
    /** A finger on the text [text] (the app's buttons read the pointer), in an open dialog first, then on [activity]'s window. */
    private fun touch(activity: android.app.Activity, text: String) {
        // Collects every Compose root under a view depth-first, recursing into children even below
        // a root.
        fun roots(v: View): List<RootForTest> =
            (if (v is RootForTest) listOf(v) else emptyList()) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { roots(g.getChildAt(it)) } } ?: emptyList())
        // Showing dialogs are tried before the activity's own window, with the list's last dialog
        // tried first, so a match in a dialog wins over one behind it.
        val windows = ShadowDialog.getShownDialogs().filter { it.isShowing }.mapNotNull { it.window?.decorView }.reversed() + activity.window.decorView
        for (root in windows.flatMap { roots(it) }) {
            // Each root is laid out before its bounds are read, so boundsInRoot reflects the
            // current screen.
            root.measureAndLayoutForTest()
            // A node matches only on an exact Text entry; a root without one is skipped.
            val node = AppStart.nodes(root).firstOrNull { n -> n.config.getOrNull(SemanticsProperties.Text)?.any { it.text == text } == true } ?: continue
            // The centre is in the root's own coordinates, which is what dispatching to that root
            // view expects.
            val c = node.boundsInRoot.center
            val time = SystemClock.uptimeMillis()
            for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
                (root as View).dispatchTouchEvent(MotionEvent.obtain(time, time + 50, action, c.x, c.y, 0))
                // The condition never holds, so each event is followed by the app running for the
                // one-second limit.
                AppStart.waitUntil(1) { false }
            }
            return
        }
        // Reached only when no root shows the text; the message lists what the screen shows.
        throw AssertionError("nothing shows \"$text\"; the screen shows ${AppStart.screenText(activity)}")
    }

    @Test
    fun aCallStartsATakeAwayOrderForTheCaller() {
        AppStart.rebind()
        val shopId = AppStart.shop.shopId
        ShopEndpoints.setSetting(AppStart.backend, ShopEndpoints.OPERATE_SETTING, shopId,
            JsonParser.parseString("""{"feature_setting":{"caller_id":true}}""").asJsonObject)
        CrmEndpoints.state(AppStart.backend).customers["cid-1"] =
            CustomerRec("cid-1", shopId, AppStart.shop.supplierId, "Ann Lee", "5550102000", null, null, null, null, null, emptyList(), null)
        // Binding port 0 gets a free port from the system; the socket is closed at once so the app
        // can bind that number.
        val port = DatagramSocket(0).use { it.localPort }
        val main = AppStart.signIn() as MainActivity
        main.onWindowFocusChanged(true) // the window's first focus: the main screen's device set-up
        // the caller ID page (workbench -> Hardware): switched on, Whozz Calling (the first brand) on the port, saved
        openHardwarePage(main, "Callerid caller ID")
        AppStart.click(main, "callerid_enable")
        AppStart.type(main, port.toString())
        touch(main, "Save")
        openEntry(main, R.drawable.ic_work_bench_pos) // back home, to its table plan
        AppStart.clickText(main, "Tables")

        DatagramSocket().use { phone ->
            var sent = 0L
            // The failure message reports the caller list, whether the port is held (opening it
            // fails only when bound), and the caller_id setting, so a failure shows which stage
            // broke.
            assertTrue("no caller card (callers ${CallerIdState.callerIds.map { it.phone }}, listening ${runCatching { DatagramSocket(port).close() }.isFailure}, setting ${app.shift.ShopSettingsStore.shopOperateSettings.value?.feature_setting?.caller_id}); the screen shows ${AppStart.screenText(main)}", AppStart.waitUntil {
                // Lines are re-sent about once a second until the card shows, so a packet sent
                // before the app listens is not the only chance.
                if (System.currentTimeMillis() - sent > 1000) {
                    sent = System.currentTimeMillis()
                    val bytes = whozzLine("555-010-2000", "ANN LEE")
                    phone.send(DatagramPacket(bytes, bytes.size, InetAddress.getByName("127.0.0.1"), port))
                }
                "5550102000" in AppStart.screenText(main) && "Callerid details" in AppStart.screenText(main)
            })
        }
        // The test expects one entry spelled "Ann Lee", not the line's "ANN LEE". The caller was
        // matched to the seeded customer, and the repeated sends left a single entry.
        assertEquals(listOf("Ann Lee"), CallerIdState.callerIds.map { it.user_name })
        touch(main, "Callerid details")
        assertTrue("no customer; the screen shows ${AppStart.screenText(main)}", AppStart.waitUntil { "Create order" in AppStart.screenText(main) })
        touch(main, "Create order")
        assertTrue("no order types; the screen shows ${AppStart.screenText(main)}", AppStart.waitUntil { "Order type takeaway" in AppStart.screenText(main) })
        touch(main, "Order type takeaway")
        var order: android.content.Intent? = null
        assertTrue(AppStart.waitUntil {
            // Each round takes the first started intent with a "params" extra and drops those
            // before it; a round that finds none keeps the earlier find.
            order = generateSequence { AppStart.nextStarted() }.firstOrNull { it.hasExtra("params") } ?: order
            order != null
        })
        @Suppress("DEPRECATION")
        val params = order!!.getSerializableExtra("params") as EmptyPlaceOrderParamsModel
        // The order type and the customer's phone are checked together as one pair.
        assertEquals("take-away" to "5550102000", params.orderType to params.customerModel?.phone)
    }
}
