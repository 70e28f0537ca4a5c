package com.fensaren.module_home.change_schedule

import backend.ShiftEndpoints
import backend.ShiftRec
import backend.ShopEndpoints
import backend.SftpStandIn
import com.fensaren.module_home.R
import com.fensaren.orderpin.AppStart
import com.fensaren.orderpin.AppStartRunner
import com.fensaren.project_common.cache.CacheStore
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/**
 * A shop that reports its sales to the mall settles the day on End of day (the account menu's entry); the server's
 * export file is sent over SFTP to the mall's server (host and port from the shop's upload setting,
 * 127.0.0.1 here) and the upload is recorded as completed.
 */
@RunWith(AppStartRunner::class)
@Config(qualifiers = AppStart.SCREEN)
class MallExportTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun startBackend() {
            AppStart.backend
        }
    }

    @Test
    fun settlementSendsTheSalesFileToTheMall() {
        AppStart.rebind()
        val mall = SftpStandIn("mall-3901", "mall-pw").start()
        val shop = AppStart.shop.shopId
        ShopEndpoints.setSetting(AppStart.backend, ShopEndpoints.OPERATE_SETTING, shop, JsonObject().apply {
            add("upload_business_data_setting", JsonObject().apply {
                addProperty("is_upload_business_data", true)
                addProperty("host", "127.0.0.1")
                addProperty("port", mall.port)
                addProperty("username", "mall-3901")
                addProperty("password", "mall-pw")
            })
        })
        try {
            val state = ShiftEndpoints.state(AppStart.backend)
            state.shifts.removeIf { it.shopId == shop }
            state.shifts += ShiftRec("j47shift", shop, AppStart.cashier.userId, "Sam", System.currentTimeMillis() - 7_200_000L, 0L,
                endTime = System.currentTimeMillis() - 60_000L)
            // a fresh device: no operate setting cached from an earlier sign-in
            AppStart.offMain { CacheStore.putString(AppStart.app, "cache_module_setting", "") }
            val main = AppStart.signIn()
            val page = ShiftUi.accountMenu(main, main.getString(R.string.end_end_of_day))!!
            // the upload records' headers show once the page has the shop's upload setting
            assertTrue(AppStart.screenText(page).toString(), ShiftUi.shows(page, page.getString(R.string.common_mall)))
            AppStart.clickText(page, page.getString(R.string.end_settlement))
            assertTrue(AppStart.screenText(page).toString(), AppStart.waitUntil(30) { mall.files.isNotEmpty() })
            val record = state.uploads.single { it.shopId == shop }
            assertEquals(listOf("/${record.id}.txt"), mall.files.keys.toList())
            assertTrue(String(mall.files.values.single()).contains(shop))
            assertTrue(AppStart.waitUntil { record.status == "completed" })
            // the upload's row shows in the page's list at once
            assertTrue(AppStart.screenText(page).toString(), ShiftUi.shows(page, "${record.id}.txt"))
        } finally {
            ShopEndpoints.setSetting(AppStart.backend, ShopEndpoints.OPERATE_SETTING, shop, JsonObject())
            mall.stop()
        }
    }
}
