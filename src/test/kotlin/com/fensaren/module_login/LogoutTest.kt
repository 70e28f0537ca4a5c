/*
 * Logs the signed-in cashier out through the workbench, then checks both sides. The app must start
 * the login page with a cleared task and drop its token. The backend must have removed the old
 * session.
 */
package com.fensaren.module_login

import android.content.Intent
import com.fensaren.orderpin.AppStart
import com.fensaren.orderpin.AppStartRunner
import com.fensaren.project_common.net.AuthManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** The signed-in cashier logs out from the workbench; the backend ends the session and the login page opens. */
@RunWith(AppStartRunner::class)
@Config(qualifiers = AppStart.SCREEN)
class LogoutTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun startBackend() {
            AppStart.backend
        }
    }

    @Test
    fun logoutFromTheWorkbenchEndsTheSession() {
        AppStart.rebind()
        val main = AppStart.signIn()
        // The token is saved before logout to look it up in the backend sessions afterwards.
        val token = AuthManager.getToken()!!
        AppStart.click(main, "main_workbench_open")
        AppStart.clickText(main, main.getString(R.string.common_logout))
        // The confirm text is checked right after the click, with no wait.
        assertTrue(main.getString(R.string.login_with_switch_Logout) in AppStart.screenText(main))
        AppStart.clickText(main, main.getString(R.string.common_confirm))
        var next: Intent? = null
        // Only the first started Intent is taken, so it must be the login page itself.
        assertTrue(AppStart.waitUntil { generateSequence { AppStart.nextStarted() }.firstOrNull()?.also { next = it } != null })
        assertEquals(AppStart.LOGIN, next!!.component?.className)
        // FLAG_ACTIVITY_CLEAR_TASK makes the login page replace the task instead of sitting above
        // the main screen.
        assertTrue(next!!.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        assertFalse(AppStart.backend.state.sessions.containsKey(token))
        // The local token must be gone as well as the backend session.
        assertNull(AuthManager.getToken())
    }
}
