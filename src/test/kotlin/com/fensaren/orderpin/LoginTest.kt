package com.fensaren.orderpin

import android.app.Activity
import android.content.Intent
import backend.LoginEndpoints
import backend.ShopRecord
import backend.UserRecord
import com.fensaren.project_common.net.AuthManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/**
 * On the login page (/module_login/login_page) a cashier logs in with account and password,
 * and the app goes on to the main screen (/app/main) with the session the backend issued.
 */
@RunWith(AppStartRunner::class)
@Config(qualifiers = AppStart.SCREEN)
class LoginTest {

    companion object {
        const val ACCOUNT = "cashier@corner.test"
        const val PASSWORD = "corner-2024"
        /**
         * This user's permissions lack "login", so the page is expected to refuse it even with the
         * right password.
         */
        const val NO_LOGIN = "waiter@corner.test"

        @JvmStatic
        @BeforeClass
        fun startBackend() {
            val server = AppStart.backend
            LoginEndpoints.addShop(server, ShopRecord("3001", "Corner Cafe", "2001"))
            LoginEndpoints.addUser(
                server,
                UserRecord("4001", ACCOUNT, PASSWORD, "3001", "Kim", "shop_owner", mutableListOf("login", "cash_checkout")),
            )
            LoginEndpoints.addUser(server, UserRecord("4002", NO_LOGIN, PASSWORD, "3001", "Lee", "waiter", mutableListOf("place_order")))
        }
    }

    private fun loginPage(): Activity =
        AppStart.start(Intent().setClassName(AppStart.app, AppStart.LOGIN)).also { AppStart.waitUntil(1) { false } }

    private fun logIn(login: Activity, account: String, password: String) {
        // Fields are filled in semantics order: account first, password second.
        AppStart.type(login, account, password)
        AppStart.click(login, "login")
    }

    @Test
    fun accountLoginGoesOnToTheMainScreen() {
        AppStart.rebind()
        val login = loginPage()
        logIn(login, ACCOUNT, PASSWORD)
        var next: Intent? = null
        // nextStarted passes over single-top restarts of a running main screen.
        assertTrue(
            "nothing started after the login; the screen shows ${AppStart.screenText(login)}",
            AppStart.waitUntil { AppStart.nextStarted()?.also { next = it } != null },
        )
        assertEquals(AppStart.MAIN, next!!.component?.className)
        val session = AppStart.backend.state.sessions.values.single { it.userId == "4001" }
        assertEquals(session.token, AuthManager.getToken())
    }

    /** What the login page says when the backend refuses the login, or the user may not log in here. */
    @Test
    fun refusedLoginsStayOnTheLoginPage() {
        AppStart.rebind()
        val login = loginPage()
        val cases = listOf(
            Triple("nobody@corner.test", PASSWORD, "(toast) Login error account not exist tips"),
            Triple(ACCOUNT, "wrong", "(toast) Login incorrect account password"),
            Triple(NO_LOGIN, PASSWORD, login.getString(com.fensaren.module_common.R.string.common_no_permission_tips)),
        )
        // Each round's SetText replaces the previous text, so one page serves all cases.
        for ((account, password, says) in cases) {
            logIn(login, account, password)
            assertTrue("$account: the page shows ${AppStart.screenText(login)}", AppStart.waitUntil { says in AppStart.screenText(login) })
        }
        // Null means no refused login started an activity.
        assertNull(AppStart.nextStarted())
    }
}
