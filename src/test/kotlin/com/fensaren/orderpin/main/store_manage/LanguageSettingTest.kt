/*
 * One test opens the Language setting page from Hardware, waits until three language names show,
 * clicks Español, and checks the language LanguageUtils reports as applied. HistoryKit.until polls
 * the screen. Given a condition that is never true, the same call serves only as a bounded wait
 * for the choice to take effect.
 */
package com.fensaren.orderpin.main.store_manage

import com.blankj.utilcode.util.LanguageUtils
import com.fensaren.module_order_list.HistoryKit
import com.fensaren.orderpin.AppStart
import com.fensaren.orderpin.AppStartRunner
import com.fensaren.orderpin.main.hardware.openHardwarePage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** The language setting page (workbench -> Hardware) applies the chosen language to the app. */
@RunWith(AppStartRunner::class)
@Config(qualifiers = AppStart.SCREEN)
class LanguageSettingTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun backend() {
            AppStart.backend
        }
    }

    @Test
    fun choosingALanguageAppliesIt() {
        AppStart.rebind()
        val main = AppStart.signIn()
        openHardwarePage(main, "Language setting")
        assertTrue(
            "no languages; the screen shows ${AppStart.screenText(main)}",
            HistoryKit.until(main) { HistoryKit.shows(main, "English", "Español", "Türkçe") },
        )
        AppStart.clickText(main, "Español")
        HistoryKit.until(main, 2) { false }
        // getAppliedLanguage may give null; ?. then turns that into a failed comparison rather
        // than a crash.
        assertEquals("es", LanguageUtils.getAppliedLanguage()?.language)
    }
}
