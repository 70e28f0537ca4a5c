package com.fensaren.orderpin.main.store_manage.fragment

import android.content.Intent
import app.config.urls.WebHosts
import app.endpoints.BACK_OFFICE_PROPERTY
import backend.HistoryBill
import backend.HistoryDish
import backend.HistoryOrder
import backend.HistoryTransaction
import backend.OrderHistoryEndpoints
import com.fensaren.module_printer.PrintKit
import com.fensaren.module_webview.ui.JsBridgeInterface
import com.fensaren.orderpin.AppStart
import com.fensaren.orderpin.AppStartRunner
import com.fensaren.orderpin.R
import com.fensaren.orderpin.main.ui.MainActivity
import com.fensaren.orderpin.main.ui.openEntry
import com.fensaren.orderpin.main.ui.page
import com.fensaren.orderpin.main.ui.signedInMain
import com.fensaren.orderpin.main.ui.webViews
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The web page (/module_app/web_pos) the main screen shows after the workbench entry [icon]. */
private fun webPage(main: MainActivity, icon: Int): android.webkit.WebView {
    openEntry(main, icon)
    assertTrue(AppStart.waitUntil { page(main) is WebPageFragment })
    return webViews(page(main).requireView()).single()
}

@RunWith(AppStartRunner::class)
@Config(qualifiers = AppStart.SCREEN)
class WebPageTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun startBackend() {
            AppStart.backend
        }
    }

    /**
     * Store manage opens the back office's settings page inside the POS (web POS host, orderpin.web.host);
     * Inventory then loads its page in the same web page.
     */
    @Test
    fun backOfficePagesOpenInsideThePos() {
        val main = signedInMain()
        val web = webPage(main, R.drawable.ic_work_bench_setttings)
        assertTrue(AppStart.waitUntil { shadowOf(web).lastLoadedUrl == WebHosts.site("pos") + "#/settings" })

        openEntry(main, R.drawable.ic_work_bench_inventory)
        assertSame(web, webViews(page(main).requireView()).single())
        assertTrue(AppStart.waitUntil { shadowOf(web).lastLoadedUrl == WebHosts.site("pos") + "#/inventory" })
    }

    /**
     * The page asks the app over the JS bridge for the signed-in user and gets the cashier and the token in
     * its callback; its "logout" signs the cashier out at the backend and opens the login page.
     */
    @Test
    fun pageTalksToTheAppOverTheBridge() {
        val main = signedInMain()
        val web = webPage(main, R.drawable.ic_work_bench_reports)
        val bridge = shadowOf(web).getJavascriptInterface("__jsbridge") as JsBridgeInterface

        bridge.postMessage("""{"method":"getUserInfo","params":{},"callback":"onUser"}""")
        assertTrue(AppStart.waitUntil { shadowOf(web).lastEvaluatedJavascript?.startsWith("Javascript:onUser(") == true })
        val reply = shadowOf(web).lastEvaluatedJavascript
        val session = AppStart.backend.state.sessions.values.single { it.userId == AppStart.cashier.userId }
        assertTrue(reply, reply.contains("\"token\":\"${session.token}\"") && reply.contains(AppStart.cashier.nickname))

        bridge.postMessage("""{"method":"logout","params":{},"callback":"onLogout"}""")
        val started = mutableListOf<Intent>()
        assertTrue(started.toString(), AppStart.waitUntil {
            generateSequence { AppStart.nextStarted() }.forEach { started += it }
            started.any { it.component?.className == AppStart.LOGIN }
        })
        assertTrue(AppStart.backend.state.sessions.values.none { it.userId == AppStart.cashier.userId })
    }

    /**
     * The page's "print report" prints the period's sales (what the stand-in sold: dishes and payments) on the shop's
     * LAN receipt printer; a second one prints as well, and the next one, after a second receipt printer is set up,
     * prints on both (the new printer connects while the first is connected already).
     */
    @Test
    fun pagePrintsTheSalesReport() {
        val printer = PrintKit.lanPrinter()
        val main = signedInMain()
        val shop = AppStart.shop.shopId
        PrintKit.storeLanPrinter("Counter", mapOf("report" to 1))
        OrderHistoryEndpoints.addOrder(AppStart.backend, HistoryOrder("O-73", shop, dishes = listOf(HistoryDish("d73", "Flat White", 2, 450L)),
            bills = mutableListOf(HistoryBill("b73", "B-73", mutableListOf(HistoryTransaction("t73", "cash", 900L))))))
        val bridge = shadowOf(webPage(main, R.drawable.ic_work_bench_reports)).getJavascriptInterface("__jsbridge") as JsBridgeInterface
        val data = """{"shop_id":"$shop","shop_name":"Start Diner","start_time":0,"end_time":${System.currentTimeMillis() + 60_000}}"""
        for (copies in 1..2) {
            bridge.postMessage("""{"method":"toLocalPrint","params":{"type":"report","data":$data},"callback":"onPrint"}""")
            assertTrue("printer got: ${printer.text()}", AppStart.waitUntil { printer.text().split("Flat White").size - 1 == copies })
        }
        PrintKit.storeLanPrinter("Bar", mapOf("report" to 1), sn = "localhost")
        bridge.postMessage("""{"method":"toLocalPrint","params":{"type":"report","data":$data},"callback":"onPrint"}""")
        assertTrue("printer got: ${printer.text()}", AppStart.waitUntil { printer.text().split("Flat White").size - 1 == 4 })
        assertTrue(printer.text(), printer.text().contains("Start Diner") && printer.text().contains("9.00"))
    }

    /** The app's own page (orderpin.web.host) gets the device's location when it asks; a page of another site does not. */
    @Test
    fun onlyTheAppsOwnPagesGetTheLocation() {
        val chrome = shadowOf(webPage(signedInMain(), R.drawable.ic_work_bench_reports)).webChromeClient
        val granted = mutableMapOf<String, Boolean>()
        for (origin in listOf(WebHosts.base(), "https://maps.example.com/")) {
            chrome.onGeolocationPermissionsShowPrompt(origin) { asked, allow, _ -> granted[asked] = allow }
        }
        assertEquals(mapOf(WebHosts.base() to true, "https://maps.example.com/" to false), granted)
    }

    /** Back office opens the back office (orderpin.web.backoffice) in the device's browser. */
    @Test
    fun backOfficeOpensInTheBrowser() {
        System.setProperty(BACK_OFFICE_PROPERTY, "http://127.0.0.1:8091/backoffice")
        try {
            val main = signedInMain()
            openEntry(main, R.drawable.ic_work_bench_back_office)
            var browser: Intent? = null
            assertTrue(AppStart.waitUntil { AppStart.nextStarted()?.also { browser = it } != null })
            assertEquals(Intent.ACTION_VIEW, browser!!.action)
            assertEquals("http://127.0.0.1:8091/backoffice", browser!!.dataString)
        } finally {
            System.clearProperty(BACK_OFFICE_PROPERTY)
        }
    }
}
