package com.fensaren.orderpin

import android.app.Activity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/**
 * Cold start: the launcher's splash, with the application started against the backend
 * stand-in, goes on to the login page (nobody is signed in). With -Dorderpin.start=print the text
 * of each screen reached is printed (README, "Start the app").
 */
@RunWith(AppStartRunner::class)
@Config(qualifiers = AppStart.SCREEN)
class AppStartTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun startBackend() {
            AppStart.backend
        }
    }

    private fun show(activity: Activity) {
        if (System.getProperty("orderpin.start") != "print") return
        println("== ${activity.javaClass.simpleName}")
        AppStart.screenText(activity).forEach { println("   $it") }
    }

    @Test
    fun coldStartReachesTheLoginPage() {
        AppStart.rebind()
        val splash = AppStart.launch()
        assertTrue("the splash started nothing", AppStart.waitUntil { splash.isFinishing })
        show(splash)
        val next = AppStart.nextStarted()!!
        assertEquals("com.fensaren.module_login.ui.LoginActivity", next.component?.className)
        val login = AppStart.start(next)
        AppStart.waitUntil(1) { false }
        show(login)
        assertTrue(AppStart.screenText(login).contains(login.getString(com.fensaren.module_login.R.string.login)))
        // the start command goes on: the stand-in's cashier logs in, and the main screen is printed
        if (System.getProperty("orderpin.start") == "print") show(AppStart.signIn().also { AppStart.waitUntil(3) { false } })
    }
}
