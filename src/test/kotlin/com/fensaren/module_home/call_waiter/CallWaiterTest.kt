/*
 * Checks a guest's call-waiter request end to end: a RealtimeServer is started for the class and
 * its URL set in the system property WebSocketHost reads, both undone after the class. The test
 * waits until the cashier's channel has a subscriber, since an event published earlier would reach
 * nobody, then adds a call in the backend and publishes its notify event. It expects the table,
 * the request and Handle on the home screen, taps Handle, and checks the record is handled by the
 * cashier and the table leaves the screen.
 */
package com.fensaren.module_home.call_waiter

import app.websocket.WebSocketHost
import backend.CallWaiterEndpoints
import com.fensaren.module_home.new_ui.Screen
import com.fensaren.orderpin.AppStart
import com.fensaren.orderpin.AppStartRunner
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import realtime.OrderPinEvents
import realtime.RealtimeServer

/** A guest's call-waiter request, announced over the websocket, shows on the home page and is handled there. */
@RunWith(AppStartRunner::class)
@Config(qualifiers = AppStart.SCREEN)
class CallWaiterTest {

    companion object {
        /**
         * One server is shared by the class: started in startServers, shut down in stopServers.
         */
        private val realtime = RealtimeServer()

        @JvmStatic
        @BeforeClass
        fun startServers() {
            AppStart.backend
            System.setProperty(WebSocketHost.WS_URL_PROPERTY, realtime.start())
        }

        @JvmStatic
        @AfterClass
        fun stopServers() {
            realtime.shutdown()
            // Clearing the property keeps the stopped server's address from reaching later
            // classes.
            System.clearProperty(WebSocketHost.WS_URL_PROPERTY)
        }
    }

    @Test
    fun callWaiterRequestIsShownAndHandled() {
        AppStart.rebind()
        val main = AppStart.signIn()
        main.onWindowFocusChanged(true) // the main screen's set-up opens the websocket
        assertTrue("no subscription", AppStart.waitUntil { realtime.subscribers(RealtimeServer.channelOf(AppStart.cashier.userId)).isNotEmpty() })
        val id = CallWaiterEndpoints.addCall(AppStart.backend, AppStart.shop.shopId, "t-w3", "W3", "request_bill")
        // publishToUser must return 1 for the event sent to the cashier's channel.
        assertEquals(1, realtime.publishToUser(AppStart.cashier.userId, OrderPinEvents.fenveTixNotify(id)))

        assertTrue(AppStart.screenText(main).toString(), Screen.shows(main, "W3", "Request bill", "Handle"))
        AppStart.clickText(main, "Handle")
        // The record is found by the id addCall returned; single fails on none or several.
        val record = CallWaiterEndpoints.state(AppStart.backend).records.single { it.record_id == id }
        assertTrue("not handled", AppStart.waitUntil { record.status == "handled" })
        assertEquals(AppStart.cashier.userId, record.handler_id)
        // settle waits until W3 is gone from the screen, so the handled call has left the list.
        assertTrue(AppStart.screenText(main).toString(), Screen.settle(main) { "W3" !in AppStart.screenText(main) })
    }
}
