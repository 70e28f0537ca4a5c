package com.fensaren.orderpin.main.ui

import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import app.config.urls.WebHosts
import backend.LoginEndpoints
import backend.ShopEndpoints
import backend.ShopRecord
import backend.StoreSettingsEndpoints
import com.google.gson.JsonObject
import org.junit.AfterClass
import com.fensaren.module_home.cash_box.CashBoxFragment
import com.fensaren.module_home.new_ui.HomeFragment
import com.fensaren.orderpin.AppStart
import com.fensaren.orderpin.AppStartRunner
import com.fensaren.orderpin.R
import com.fensaren.orderpin.main.store_manage.fragment.WebPageFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowChoreographer

/** The main screen a signed-in cashier reaches, its focus set-up done (MainActivity.onWindowFocusChanged). */
fun signedInMain(): MainActivity {
    AppStart.rebind()
    // the main screen's spinners animate forever: frames run only as the clock is advanced
    ShadowChoreographer.setPaused(true)
    val main = AppStart.signIn() as MainActivity
    main.onWindowFocusChanged(true)
    AppStart.waitUntil(3) { false }
    return main
}

/** The web views under [view]. */
fun webViews(view: View): List<WebView> = when (view) {
    is WebView -> listOf(view)
    is ViewGroup -> (0 until view.childCount).flatMap { webViews(view.getChildAt(it)) }
    else -> emptyList()
}

/** The page the main screen shows (home, web page or cash drawer). */
fun page(main: MainActivity) = main.supportFragmentManager.fragments.single { it.id == R.id.fl_frag && !it.isHidden }

/** Taps the workbench entry with the icon [icon], opening the workbench first when it is closed. */
fun openEntry(main: MainActivity, icon: Int) {
    if (!main.v2WorkBenchViewModel.workBenchVisible.value) AppStart.click(main, "main_workbench_open")
    AppStart.waitUntil { AppStart.screenText(main).contains(AppStart.shop.name) }
    AppStart.click(main, "main_workbench_item_$icon")
    AppStart.waitUntil(2) { false }
}

/**
 * The main screen opens on the home page; the workbench (header icon) lists the shop, the cashier and the
 * entries, and its entries switch the page: Reports opens the web page at the web POS's report page, Cash drawer
 * the cash drawer page, Home the home page again.
 */
@RunWith(AppStartRunner::class)
@Config(qualifiers = AppStart.SCREEN)
class MainScreenTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun startBackend() {
            AppStart.backend
        }
    }

    @Test
    fun workbenchEntriesSwitchThePage() {
        val main = signedInMain()
        assertTrue(page(main) is HomeFragment)

        if (!main.v2WorkBenchViewModel.workBenchVisible.value) AppStart.click(main, "main_workbench_open")
        assertTrue(AppStart.waitUntil { AppStart.screenText(main).containsAll(listOf(AppStart.shop.name, AppStart.cashier.nickname)) })
        val shown = AppStart.screenText(main)
        listOf(R.string.drawer_home, R.string.workbench_cash_drawer, R.string.workbench_report, R.string.workbench_back_office)
            .forEach { assertTrue(shown.toString(), shown.contains(main.getString(it))) }

        openEntry(main, R.drawable.ic_work_bench_reports)
        assertTrue(AppStart.waitUntil { page(main) is WebPageFragment })
        val web = webViews(page(main).requireView()).single()
        assertTrue(AppStart.waitUntil { shadowOf(web).lastLoadedUrl != null })
        assertEquals(WebHosts.site("pos") + "#/report_v4", shadowOf(web).lastLoadedUrl)

        openEntry(main, R.drawable.ic_work_bench_cash_drawer)
        assertTrue(AppStart.waitUntil { page(main) is CashBoxFragment })

        openEntry(main, R.drawable.ic_work_bench_pos)
        assertTrue(AppStart.waitUntil { page(main) is HomeFragment })
    }
}

/**
 * A company account opens the workbench's shop selector, which lists the company's shops from the stand-in,
 * and picks another shop: the workbench then shows that shop.
 */
@RunWith(AppStartRunner::class)
@Config(qualifiers = AppStart.SCREEN)
class ShopSwitchTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun startBackend() {
            LoginEndpoints.addShop(AppStart.backend, ShopRecord("3902", "Harbor Deli", AppStart.shop.supplierId))
            LoginEndpoints.addShop(AppStart.backend, ShopRecord("3999", "Other Company Shop", "2999"))
        }
    }

    @Test
    fun companyAccountSwitchesToAnotherShop() {
        AppStart.cashier.role = "supplier"
        try {
            val main = signedInMain()
            if (!main.v2WorkBenchViewModel.workBenchVisible.value) AppStart.click(main, "main_workbench_open")
            assertTrue(AppStart.waitUntil { main.v2WorkBenchViewModel.shopSwitchable.value })
            AppStart.click(main, "main_workbench_shop")
            assertTrue(AppStart.waitUntil { AppStart.screenText(main).contains("Harbor Deli") })
            assertTrue(!AppStart.screenText(main).contains("Other Company Shop"))
            AppStart.click(main, "Harbor Deli")
            assertTrue(AppStart.waitUntil { main.v2WorkBenchViewModel.shopNameState.value == "Harbor Deli" })
            if (!main.v2WorkBenchViewModel.workBenchVisible.value) AppStart.click(main, "main_workbench_open")
            AppStart.waitUntil(2) { false }
            val shown = AppStart.screenText(main)
            assertTrue(shown.toString(), shown.contains("Harbor Deli") && !shown.contains(AppStart.shop.name))
        } finally {
            AppStart.cashier.role = "shop_owner"
        }
    }
}

/**
 * The workbench shows at most 12 cells: with e-invoicing and bills on (15 entries) the first 11 show, then More,
 * which opens the rest.
 */
@RunWith(AppStartRunner::class)
@Config(qualifiers = AppStart.SCREEN)
class WorkbenchMoreTest {

    companion object {
        private fun settings(on: Boolean) {
            StoreSettingsEndpoints.setDocument(AppStart.backend, StoreSettingsEndpoints.E_INVOICE_SETTING, AppStart.shop.shopId,
                JsonObject().apply { add("invoicing_configuration", JsonObject().apply { addProperty("enable", on) }) })
            ShopEndpoints.setSetting(AppStart.backend, ShopEndpoints.OPERATE_SETTING, AppStart.shop.shopId,
                JsonObject().apply { add("feature_setting", JsonObject().apply { addProperty("bill", on) }) })
        }

        @JvmStatic
        @BeforeClass
        fun startBackend() = settings(true)

        @JvmStatic
        @AfterClass
        fun restore() = settings(false)
    }

    @Test
    fun moreHoldsTheEntriesPastEleven() {
        val main = signedInMain()
        if (!main.v2WorkBenchViewModel.workBenchVisible.value) AppStart.click(main, "main_workbench_open")
        val more = main.getString(R.string.workbench_more_functions)
        val backOffice = main.getString(R.string.workbench_back_office)
        val invoice = main.getString(R.string.workbench_invoice_record)
        assertTrue(AppStart.screenText(main).toString(), AppStart.waitUntil { AppStart.screenText(main).containsAll(listOf(more, invoice)) })
        val shown = AppStart.screenText(main)
        assertTrue(shown.toString(), !shown.contains(backOffice))

        // More opens the entries behind it (the grid shows them as far as it reaches: Back office is the 13th)
        AppStart.click(main, "main_workbench_item_${R.drawable.ic_work_bench_more}")
        assertTrue(AppStart.screenText(main).toString(), AppStart.waitUntil { AppStart.screenText(main).contains(backOffice) })
    }
}
