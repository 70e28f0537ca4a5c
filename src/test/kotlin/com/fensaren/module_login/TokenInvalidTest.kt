package com.fensaren.module_login

import android.content.Intent
import android.net.ConnectivityManager
import androidx.lifecycle.ViewModelProvider
import app.shift.ShopSettingsStore
import backend.UserRecord
import com.fensaren.orderpin.AppStart
import com.fensaren.orderpin.AppStartRunner
import com.fensaren.orderpin.main.ui.MainActivity
import com.fensaren.project_common.net.AuthManager
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetwork

/** [user] logs in on another device (ending this device's session), then this device's network comes back. */
private fun logInElsewhereAndReconnect(main: MainActivity, user: UserRecord, token: String) {
    val body = """{"account":"${user.account}","password":"${user.password}"}"""
    OkHttpClient().newCall(Request.Builder().url(AppStart.backend.baseUrl + "o2oms/user/v2/login/account")
        .post(body.toRequestBody("application/json".toMediaType())).build()).execute().use { assertEquals(200, it.code) }
    assertTrue(!AppStart.backend.state.sessions.containsKey(token))
    val connectivity = shadowOf(main.getSystemService(ConnectivityManager::class.java))
    assertTrue(connectivity.networkCallbacks.isNotEmpty())
    connectivity.networkCallbacks.forEach { it.onAvailable(ShadowNetwork.newInstance(1)) }
}

/** The signed-in main screen of [user], set up as when its window first gets focus. */
private fun mainOf(user: UserRecord): MainActivity {
    AppStart.rebind()
    val main = AppStart.signIn(user) as MainActivity
    main.onWindowFocusChanged(true)
    assertTrue(AppStart.waitUntil { main.mainViewModel.userInfo != null })
    return main
}

/**
 * The cashier's account logs in on another device, which ends this device's session. When the network comes
 * back the main screen checks its token, gets a 401 and sends the cashier to the "login status has expired" page,
 * whose button opens the login page with the old user's data gone.
 */
@RunWith(AppStartRunner::class)
@Config(qualifiers = AppStart.SCREEN)
class TokenInvalidTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun startBackend() {
            AppStart.backend
        }
    }

    private fun nextOf(className: String): Intent? {
        var next: Intent? = null
        AppStart.waitUntil { generateSequence { AppStart.nextStarted() }.firstOrNull { it.component?.className == className }?.also { next = it } != null }
        return next
    }

    @Test
    fun loginOnAnotherDeviceEndsTheSessionHere() {
        val main = mainOf(AppStart.cashier)
        val token = AuthManager.getToken()!!

        logInElsewhereAndReconnect(main, AppStart.cashier, token)
        val expired = nextOf(TOKEN_INVALID)
        assertTrue("no token-invalid page; main shows ${AppStart.screenText(main)}", expired != null)
        assertTrue(expired!!.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        AppStart.end(main)

        val page = AppStart.start(expired)
        assertTrue(AppStart.waitUntil { page.getString(R.string.login_status_has_expired) in AppStart.screenText(page) })
        AppStart.clickText(page, page.getString(R.string.common_ok))
        val login = nextOf(AppStart.LOGIN)
        assertTrue(login != null && login.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        assertTrue(AppStart.waitUntil { AuthManager.getToken() == null })
    }

}

private const val TOKEN_INVALID = "com.fensaren.module_login.token_invalid.TokenInValidActivity"

/** In a shop with PIN login, the session that turned invalid locks the main screen; the PIN signs in again. */
@RunWith(AppStartRunner::class)
@Config(qualifiers = AppStart.SCREEN)
class TokenInvalidLockTest {

    companion object {
        lateinit var owner: UserRecord

        @JvmStatic
        @BeforeClass
        fun startBackend() {
            owner = PinKit.pinShop("3301", "Lock Cafe", "2301", UserRecord("4301", "owner@lock.test", "lock-owner", "3301", "Lou", "shop_owner",
                AppStart.PERMISSIONS.toMutableList(), pinCode = "3579"))
        }
    }

    @Test
    fun invalidTokenLocksTheScreenUntilThePin() {
        val main = mainOf(owner)
        assertTrue(AppStart.waitUntil { ShopSettingsStore.loadingState.value }) // the shop's PIN login is on
        logInElsewhereAndReconnect(main, owner, AuthManager.getToken()!!)
        val lock = main.getString(R.string.login_with_pin_help)
        assertTrue(AppStart.screenText(main).toString(), AppStart.waitUntil { lock in AppStart.screenText(main) })
        assertTrue(generateSequence { AppStart.nextStarted() }.none { it.component?.className == TOKEN_INVALID })

        val model = ViewModelProvider(main)[LoginViewModel::class.java]
        owner.pinCode!!.forEach { model.pinDigitEntered(it.toString(), false) }
        assertTrue(AppStart.waitUntil { lock !in AppStart.screenText(main) })
        assertTrue(AppStart.backend.state.sessions.containsKey(AuthManager.getToken()!!))
    }
}
