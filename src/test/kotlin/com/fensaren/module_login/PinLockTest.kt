/*
 * Signs in the owner of a PIN-login shop and locks the main screen through the workbench's switch
 * account. It enters a wrong PIN and then the owner's own. PinKit.locked tells locked from
 * unlocked by the PIN help text on screen. PinKit.enterPin feeds digits straight to
 * LoginViewModel.
 */
package com.fensaren.module_login

import android.app.Activity
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import backend.UserRecord
import com.fensaren.orderpin.AppStart
import com.fensaren.orderpin.AppStartRunner
import com.fensaren.project_common.net.AuthManager
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** A shop with PIN login; the workbench's "switch account" locks the main screen until a valid PIN is entered. */
@RunWith(AppStartRunner::class)
@Config(qualifiers = AppStart.SCREEN)
class PinLockTest {

    companion object {
        /**
         * This is set once in startBackend; its pinCode is the PIN that unlocks.
         */
        lateinit var owner: UserRecord

        @JvmStatic
        @BeforeClass
        fun startBackend() {
            // The owner's PIN is 1357, so 9999 below can't match it.
            owner = PinKit.pinShop("3101", "Pin Bistro", "2101", UserRecord("4101", "owner@pin.test", "pin-owner", "3101", "Ola", "shop_owner",
                AppStart.PERMISSIONS.toMutableList(), pinCode = "1357"))
        }
    }

    /** "switch account" locks the screen; a wrong PIN keeps it locked, the own PIN unlocks it. */
    @Test
    fun switchAccountLocksUntilAValidPin() {
        AppStart.rebind()
        val main = AppStart.signIn(owner)
        // The workbench opener must be in the semantics tree before AppStart.click can tap it.
        assertTrue(AppStart.waitUntil { AppStart.roots(main).flatMap { AppStart.nodes(it) }.any { it.config.getOrNull(SemanticsProperties.TestTag) == "main_workbench_open" } })
        AppStart.click(main, "main_workbench_open")
        AppStart.clickText(main, main.getString(R.string.login_with_switch_account))
        assertTrue(AppStart.waitUntil { PinKit.locked(main) })
        PinKit.enterPin(main, "9999")
        // A wrong PIN must raise the invalid-PIN toast.
        assertTrue(AppStart.waitUntil { "(toast) " + main.getString(R.string.pin_code_invalid) in AppStart.screenText(main) })
        // After the toast, the lock text must still be on screen.
        assertTrue(PinKit.locked(main))
        PinKit.enterPin(main, owner.pinCode!!)
        assertTrue(AppStart.waitUntil { !PinKit.locked(main) })
        // After unlocking, the app must hold a non-empty token.
        assertFalse(AuthManager.getToken().isNullOrEmpty())
    }
}
