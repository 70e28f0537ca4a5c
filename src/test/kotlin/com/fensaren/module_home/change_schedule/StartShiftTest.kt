package com.fensaren.module_home.change_schedule

import backend.ShiftEndpoints
import com.fensaren.module_home.R
import com.fensaren.orderpin.AppStart
import com.fensaren.orderpin.AppStartRunner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/**
 * The signed-in cashier opens Shift from the account menu (the cashier's name), starts a shift there, types
 * the starting cash on the cash count and starts the shift.
 */
@RunWith(AppStartRunner::class)
@Config(qualifiers = AppStart.SCREEN)
class StartShiftTest {

    /**
     * The setup only reads AppStart.backend, before any test in the class runs, and drops the
     * value.
     */
    companion object {
        @JvmStatic
        @BeforeClass
        fun startBackend() {
            AppStart.backend
        }
    }

    @Test
    fun cashierStartsAShiftWithTheCountedCash() {
        AppStart.rebind()
        val main = AppStart.signIn()
        val shifts = ShiftEndpoints.state(AppStart.backend).shifts
        // This clears shifts left by earlier runs, so the single() at the end finds just the shift
        // this test opens. If an old one stayed, single() would throw.
        shifts.removeIf { it.creatorId == AppStart.cashier.userId }
        // accountMenu returns null when the menu item started no page; the !! then fails the test
        // right here.
        val management = ShiftUi.accountMenu(main, main.getString(R.string.shift_shift))!!
        assertTrue(AppStart.screenText(management).toString(), ShiftUi.shows(management, management.getString(R.string.change_schedule_home_title)))
        AppStart.clickText(management, management.getString(R.string.change_schedule_home_title))
        val page = AppStart.start(AppStart.nextStarted()!!)
        // The condition is always false, so this waits the full two seconds and lets the page
        // settle before typing.
        AppStart.waitUntil(2) { false }
        // The typed 150.5 must come back as 15050 in the final assert: 150.5 × 100 = 15050, so
        // startCash is kept in hundredths.
        AppStart.type(page, "150.5")
        AppStart.click(page, "shift_confirm")
        assertTrue(ShiftUi.shows(page, page.getString(R.string.shift_confirm_start_shift)))
        AppStart.clickText(page, page.getString(R.string.common_confirm))
        // The page finishing is the sign that the confirmed shift start went through.
        assertTrue(AppStart.screenText(page).toString(), AppStart.waitUntil { page.isFinishing })
        assertEquals(15050L, shifts.single { it.creatorId == AppStart.cashier.userId && it.endTime == null }.startCash)
    }
}
