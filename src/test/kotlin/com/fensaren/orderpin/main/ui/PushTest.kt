package com.fensaren.orderpin.main.ui

import app.datacache.DataCacheUtil
import app.shift.ShopSettingsStore
import app.websocket.WebSocketHost
import backend.BarTabRec
import backend.OrderEndpoints
import backend.ShopEndpoints
import backend.TableEndpoints
import com.fensaren.module_home.new_ui.Screen
import com.fensaren.module_order.common_order.OrderingSetup
import com.fensaren.module_table.bar_tab.BarTabListActivity
import com.fensaren.orderpin.AppStart
import com.fensaren.orderpin.AppStartRunner
import com.fensaren.orderpin.R
import com.google.gson.JsonObject
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import realtime.OrderPinEvents
import realtime.RealtimeServer

/** A realtime server stand-in the app connects to (orderpin.ws.url), one per test class; the backend pushes over it. */
object Pushes {
    lateinit var server: RealtimeServer

    fun start() {
        server = RealtimeServer()
        System.setProperty(WebSocketHost.WS_URL_PROPERTY, server.start())
        AppStart.backend.pushes = server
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
 * The main screen keeps a websocket to the realtime server; what the back office changes is pushed and the app
 * loads it again: the dish display setting ("OrderPin:DishesSetting:Update"), a bar tab ("OrderPin:BarTab:Update"), the
 * PIN login support ("OrderPin:PinSupport:Update") and the operate setting ("OrderPin:OperationSetting:Update").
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
    fun pushesChangeWhatTheAppShows() {
        val shopId = AppStart.shop.shopId
        TableEndpoints.setBarTabSetting(AppStart.backend, shopId, open = true)
        val main = Pushes.signedIn()
        OrderEndpoints.state(AppStart.backend).dishSettings[shopId] =
            JsonObject().apply { addProperty("button_size", "small"); addProperty("sort", "name") }
        AppStart.waitUntil(2) { false }
        assertNotEquals("small", DataCacheUtil.dishSetting?.button_size)
        assertEquals(1, push(OrderPinEvents.settingUpdate("DishesSetting", shopId)))
        assertTrue(AppStart.waitUntil { DataCacheUtil.dishSetting?.button_size == "small" })
        assertEquals("name", DataCacheUtil.dishSetting?.sort)

        // a bar tab opened elsewhere shows on the open bar tab list
        assertTrue(AppStart.screenText(main).toString(), Screen.shows(main, "Bar tab"))
        AppStart.clickText(main, "Bar tab")
        val list = OrderingSetup.started(BarTabListActivity::class.java)
        assertTrue(OrderingSetup.until(list) { list.barTabViewModel.barTabSetting.value != null })
        TableEndpoints.state(AppStart.backend).barTabs += BarTabRec("bt-04", shopId, "Jordan", AppStart.cashier.userId)
        OrderingSetup.until(list, 2) { false }
        assertFalse(AppStart.screenText(list).contains("Jordan"))
        assertEquals(1, push(OrderPinEvents.barTabUpdate(mapOf("bar_tab_id" to "bt-04"))))
        assertTrue(AppStart.screenText(list).toString(), OrderingSetup.until(list) { AppStart.screenText(list).contains("Jordan") })
        AppStart.end(list)

        // on the workbench: PIN login switched on turns Logout into switching account; bills switched on add the
        // transactions entry
        AppStart.click(main, "main_workbench_open")
        assertTrue(AppStart.screenText(main).toString(), AppStart.waitUntil { AppStart.screenText(main).contains("Logout") })
        AppStart.shop.pinLoginSupport = true
        ShopEndpoints.setSetting(AppStart.backend, ShopEndpoints.OPERATE_SETTING, shopId,
            JsonObject().apply { add("feature_setting", JsonObject().apply { addProperty("bill", true) }) })
        assertEquals(1, push(OrderPinEvents.settingUpdate("PinSupport", shopId)))
        assertTrue(AppStart.waitUntil { AppStart.screenText(main).contains("Login with switch account") })
        assertFalse(AppStart.screenText(main).contains("Print transactions"))
        assertEquals(1, push(OrderPinEvents.settingUpdate("OperationSetting", shopId)))
        assertTrue(AppStart.waitUntil { ShopSettingsStore.isBillEnabled })
        // the workbench loads its entries as it opens
        openEntry(main, R.drawable.ic_work_bench_pos) // Home, which closes the workbench
        AppStart.click(main, "main_workbench_open")
        assertTrue(AppStart.screenText(main).toString(), AppStart.waitUntil { AppStart.screenText(main).contains("Print transactions") })
    }

    private fun push(message: String) = Pushes.server.publishToUser(AppStart.cashier.userId, message)
}
