package com.fensaren.module_login

import android.app.Activity
import backend.LoginEndpoints
import backend.UserRecord
import com.fensaren.orderpin.AppStart
import com.fensaren.orderpin.AppStartRunner
import com.fensaren.project_common.net.AuthManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/**
 * A shop with PIN login. When the app starts again with a stored login the main screen is locked by the
 * PIN lock screen; a staff PIN unlocks it as that staff.
 */
@RunWith(AppStartRunner::class)
@Config(qualifiers = AppStart.SCREEN)
class PinLoginTest {

    companion object {
        lateinit var owner: UserRecord
        lateinit var waiter: UserRecord

        @JvmStatic
        @BeforeClass
        fun startBackend() {
            owner = PinKit.pinShop("3101", "Pin Bistro", "2101", UserRecord("4101", "owner@pin.test", "pin-owner", "3101", "Ola", "shop_owner",
                AppStart.PERMISSIONS.toMutableList(), pinCode = "1357"))
            waiter = LoginEndpoints.addUser(AppStart.backend, UserRecord("4102", "waiter@pin.test", "pin-waiter", "3101", "Wes", "waiter",
                mutableListOf("login", "place_order"), pinCode = "2468"))
        }
    }

    /** The app starts again after a login in a PIN shop; it signs in by itself, locks, and a staff PIN switches to that staff. */
    @Test
    fun startAgainLocksAndAStaffPinSwitchesTheUser() {
        AppStart.rebind()
        AppStart.end(AppStart.signIn(owner))
        val splash = AppStart.launch()
        assertTrue(AppStart.waitUntil { splash.isFinishing })
        val login = AppStart.start(AppStart.nextStarted()!!)
        var next: android.content.Intent? = null
        assertTrue(AppStart.waitUntil { generateSequence { AppStart.nextStarted() }.firstOrNull { it.component?.className == AppStart.MAIN }?.also { next = it } != null })
        AppStart.end(login)
        val main = AppStart.start(next!!)
        assertTrue("not locked: ${AppStart.screenText(main)}", AppStart.waitUntil { PinKit.locked(main) })
        PinKit.enterPin(main, waiter.pinCode!!)
        assertTrue("still locked: ${AppStart.screenText(main)}", AppStart.waitUntil { !PinKit.locked(main) })
        val session = AppStart.backend.state.sessions.values.single { it.userId == waiter.userId }
        assertEquals(session.token, AuthManager.getToken())
        AppStart.click(main, "main_workbench_open")
        assertTrue(AppStart.screenText(main).toString(), AppStart.waitUntil { waiter.nickname in AppStart.screenText(main) })
    }
}
