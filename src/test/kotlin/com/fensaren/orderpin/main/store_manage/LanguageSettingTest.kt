package com.fensaren.orderpin.main.store_manage

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.util.LanguageUtils
import com.fensaren.module_order_list.HistoryKit
import com.fensaren.orderpin.AppStart
import com.fensaren.orderpin.AppStartRunner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** J77: the language setting page (/module_app/language_setting) applies the chosen language to the app. */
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
        val main = AppStart.signIn() as FragmentActivity
        val page = ARouter.getInstance().build("/module_app/language_setting").navigation() as Fragment
        main.supportFragmentManager.beginTransaction().add(android.R.id.content, page).commitNow()
        assertTrue(
            "no languages; the screen shows ${AppStart.screenText(main)}",
            HistoryKit.until(main) { HistoryKit.shows(main, "English", "Español", "Türkçe") },
        )
        AppStart.clickText(main, "Español")
        HistoryKit.until(main, 2) { false }
        assertEquals("es", LanguageUtils.getAppliedLanguage()?.language)
    }
}
