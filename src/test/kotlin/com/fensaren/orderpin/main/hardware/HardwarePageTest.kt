package com.fensaren.orderpin.main.hardware

import android.app.Activity
import com.fensaren.module_printer.printer.printer_setting.PrinterFragment
import com.fensaren.orderpin.AppStart
import com.fensaren.orderpin.AppStartRunner
import com.fensaren.orderpin.R
import com.fensaren.orderpin.main.callerid.CallerIDSettingFragment
import com.fensaren.orderpin.main.cds.CDSFragment
import com.fensaren.orderpin.main.drarador.ElectronicScaleSettingFragment
import com.fensaren.orderpin.main.fragments.PaymentIntegrationFragment
import com.fensaren.orderpin.main.store_manage.fragment.LanguageSettingFragment
import com.fensaren.orderpin.main.store_manage.fragment.PaymentTerminalFragment
import com.fensaren.orderpin.main.ui.MainActivity
import com.fensaren.orderpin.main.ui.openEntry
import com.fensaren.orderpin.main.ui.page
import com.fensaren.orderpin.main.ui.signedInMain
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/**
 * Opens the Hardware page from the workbench, then taps its entry [title]: the page it lists under that title. The
 * main screen first gets its window's focus (as the system gives it), which starts its page switching.
 */
fun openHardwarePage(main: Activity, title: String) {
    main.onWindowFocusChanged(true)
    openEntry(main as MainActivity, R.drawable.ic_home_setting)
    assertTrue(AppStart.screenText(main).toString(), AppStart.waitUntil { title in AppStart.screenText(main) })
    AppStart.clickText(main, title)
    AppStart.waitUntil(2) { false }
}

/**
 * The workbench's Hardware entry shows the Hardware page in the main screen's
 * page area; each of its entries shows its settings page beside the list.
 */
@RunWith(AppStartRunner::class)
@Config(qualifiers = AppStart.SCREEN)
class HardwarePageTest {
    companion object {
        @BeforeClass @JvmStatic fun backend() { AppStart.backend }
    }

    @Test
    fun eachEntryShowsItsPage() {
        val main = signedInMain()
        openEntry(main, R.drawable.ic_home_setting)
        assertTrue(AppStart.waitUntil { page(main) is HardwareFragment })
        val printer = PrinterFragment::class.java
        val pages = listOf(
            "Printer local" to printer, "Printer cloud" to printer, "Print template" to printer, "Tag printer" to printer,
            "Workbench cash drawer" to printer, "Drawer printer" to printer, "Display setting" to CDSFragment::class.java,
            "Payment terminal basic info" to PaymentTerminalFragment::class.java, "Language setting" to LanguageSettingFragment::class.java,
            "Scale drarador" to ElectronicScaleSettingFragment::class.java, "Callerid caller ID" to CallerIDSettingFragment::class.java,
            "Payment integration" to PaymentIntegrationFragment::class.java,
        )
        for ((title, type) in pages.reversed()) {
            val before = page(main).childFragmentManager.fragments.singleOrNull()
            AppStart.clickText(main, title)
            assertTrue("$title: ${page(main).childFragmentManager.fragments}", AppStart.waitUntil {
                page(main).childFragmentManager.fragments.singleOrNull()?.let { it !== before && type.isInstance(it) && it.isResumed } == true
            })
        }
        // the printer kinds open the printer page at their tab
        assertTrue(AppStart.waitUntil { "Print add printer" in AppStart.screenText(main) })
    }
}
