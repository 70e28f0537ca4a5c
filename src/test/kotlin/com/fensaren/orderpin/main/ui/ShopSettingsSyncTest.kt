package com.fensaren.orderpin.main.ui

import app.common.util.ShopUtil
import backend.StoreSettingsEndpoints
import com.fensaren.module_webview.ui.JsBridgeInterface
import com.fensaren.orderpin.AppStart
import com.fensaren.orderpin.AppStartRunner
import com.fensaren.orderpin.R
import com.fensaren.orderpin.main.store_manage.fragment.WebPageFragment
import com.google.gson.JsonObject
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import realtime.OrderPinEvents

/**
 * The shop's payment setting (tips on or off) as the back office keeps it: loaded when the main screen
 * starts, loaded again when the realtime server pushes "OrderPin:PaymentSetting:Update", and when the back office's
 * settings page (Store manage) tells the app over its bridge that it changed the payment setting.
 */
@RunWith(AppStartRunner::class)
@Config(qualifiers = AppStart.SCREEN)
class ShopSettingsSyncTest {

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

    private fun tips(on: Boolean) = StoreSettingsEndpoints.setDocument(AppStart.backend, StoreSettingsEndpoints.PAYMENT_SETTING,
        AppStart.shop.shopId, JsonObject().apply { add("tips", JsonObject().apply { addProperty("enable", on) }) })

    private fun tipsShown() = ShopUtil.paymentConfig?.tips?.enable

    @Test
    fun paymentSettingFollowsTheBackOffice() {
        tips(true)
        val main = Pushes.signedIn()
        assertTrue("start: ${ShopUtil.paymentConfig}", AppStart.waitUntil { tipsShown() == true })

        tips(false)
        assertEquals(1, Pushes.server.publishToUser(AppStart.cashier.userId, OrderPinEvents.settingUpdate("PaymentSetting", AppStart.shop.shopId)))
        assertTrue("push: ${ShopUtil.paymentConfig}", AppStart.waitUntil { tipsShown() == false })

        tips(true)
        openEntry(main, R.drawable.ic_work_bench_setttings)
        assertTrue(AppStart.waitUntil { page(main) is WebPageFragment })
        val bridge = shadowOf(webViews(page(main).requireView()).single()).getJavascriptInterface("__jsbridge") as JsBridgeInterface
        bridge.postMessage("""{"method":"reloadData","params":{"target":"payment_setting"},"callback":"onReload"}""")
        assertTrue("back office: ${ShopUtil.paymentConfig}", AppStart.waitUntil { tipsShown() == true })
    }
}
