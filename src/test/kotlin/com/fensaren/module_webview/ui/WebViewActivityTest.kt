/*
 * Turns e-invoicing on in the store settings before the class and off after it. The test checks
 * that the workbench's invoice record entry starts WebViewActivity and that its single web view
 * loads the POS site's invoice record route. A pageBack message posted through the registered
 * bridge must then finish the activity.
 */
package com.fensaren.module_webview.ui

import android.content.Intent
import android.webkit.WebView
import app.config.urls.WebHosts
import backend.StoreSettingsEndpoints
import com.fensaren.orderpin.AppStart
import com.fensaren.orderpin.AppStartRunner
import com.fensaren.orderpin.R
import com.fensaren.orderpin.main.ui.openEntry
import com.fensaren.orderpin.main.ui.signedInMain
import com.fensaren.orderpin.main.ui.webViews
import com.google.gson.JsonObject
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * With e-invoicing on, the workbench's Invoice record opens the generic web view (/module_webview/webview)
 * at the web POS's invoice record page; the page's "pageBack" over the bridge closes it.
 */
@RunWith(AppStartRunner::class)
@Config(qualifiers = AppStart.SCREEN)
class WebViewActivityTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun startBackend() = invoicing(true)

        @JvmStatic
        @AfterClass
        fun restore() = invoicing(false)

        /**
         * Writes the e-invoice setting document with invoicing_configuration.enable set to on;
         * switching it off after the class keeps later tests from seeing invoicing on.
         */
        private fun invoicing(on: Boolean) =
            StoreSettingsEndpoints.setDocument(AppStart.backend, StoreSettingsEndpoints.E_INVOICE_SETTING, AppStart.shop.shopId,
                JsonObject().apply { add("invoicing_configuration", JsonObject().apply { addProperty("enable", on) }) })
    }

    @Test
    fun invoiceRecordOpensTheWebView() {
        val main = signedInMain()
        openEntry(main, R.drawable.ic_work_bench_invoice_record)
        var next: Intent? = null
        assertTrue(AppStart.waitUntil { AppStart.nextStarted()?.also { next = it } != null })
        assertEquals(WebViewActivity::class.java.name, next!!.component?.className)

        val page = AppStart.start(next!!)
        assertTrue(AppStart.waitUntil { webViews(page.window.decorView).isNotEmpty() })
        val web: WebView = webViews(page.window.decorView).single()
        // The expected URL is the POS web host followed by the hash route of the invoice record
        // page.
        assertTrue(AppStart.waitUntil { shadowOf(web).lastLoadedUrl == WebHosts.site("pos") + "#/home/invoice_record" })

        // The object the activity registered under __jsbridge; the cast fails if it is not a
        // JsBridgeInterface.
        val bridge = shadowOf(web).getJavascriptInterface("__jsbridge") as JsBridgeInterface
        bridge.postMessage("""{"method":"pageBack","params":{},"callback":"onBack"}""")
        // Finishing the page is the only effect of pageBack that is checked.
        assertTrue(AppStart.waitUntil { page.isFinishing })
    }
}
