package com.fensaren.orderpin.main.ui

import app.datacache.DataCacheUtil
import app.websocket.WebSocketHost
import backend.OrderEndpoints
import com.fensaren.orderpin.AppStart
import com.fensaren.orderpin.AppStartRunner
import com.google.gson.JsonObject
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import realtime.OrderPinEvents
import realtime.RealtimeServer

/** A realtime server stand-in the app connects to (orderpin.ws.url), one per test class. */
object Pushes {
    lateinit var server: RealtimeServer

    fun start() {
        server = RealtimeServer()
        System.setProperty(WebSocketHost.WS_URL_PROPERTY, server.start())
    }

    fun stop() {
        server.shutdown()
        System.clearProperty(WebSocketHost.WS_URL_PROPERTY)
    }

    /** The signed-in main screen, once its websocket has subscribed to the cashier's channel. */
    fun signedIn(): MainActivity = signedInMain().also {
        assertTrue("no subscription", AppStart.waitUntil { server.subscribers(RealtimeServer.channelOf(AppStart.cashier.userId)).isNotEmpty() })
    }
}

/**
 * J04: the main screen keeps a websocket to the realtime server; when the back office changes the shop's dish
 * display setting, the pushed "OrderPin:DishesSetting:Update" makes the app load that setting again.
 */
@RunWith(AppStartRunner::class)
@Config(qualifiers = AppStart.SCREEN)
class PushTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun startServers() {
            AppStart.backend
            Pushes.start()
        }

        @JvmStatic
        @AfterClass
        fun stopServers() = Pushes.stop()
    }

    @Test
    fun settingChangePushReloadsTheSetting() {
        Pushes.signedIn()
        val shopId = AppStart.shop.shopId
        OrderEndpoints.state(AppStart.backend).dishSettings[shopId] =
            JsonObject().apply { addProperty("button_size", "small"); addProperty("sort", "name") }
        AppStart.waitUntil(2) { false }
        assertNotEquals("small", DataCacheUtil.dishSetting?.button_size)
        assertEquals(1, Pushes.server.publishToUser(AppStart.cashier.userId, OrderPinEvents.settingUpdate("DishesSetting", shopId)))
        assertTrue(AppStart.waitUntil { DataCacheUtil.dishSetting?.button_size == "small" })
        assertEquals("name", DataCacheUtil.dishSetting?.sort)
    }
}
