package com.fensaren.module_home.change_schedule

import app.router.home.RouterHome
import backend.ShiftEndpoints
import backend.ShiftRec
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
 * J40: the cashier opens Shift (shift management), picks the open shift, ends it with the counted
 * cash and prints the shift report.
 */
@RunWith(AppStartRunner::class)
@Config(qualifiers = AppStart.SCREEN)
class EndShiftTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun startBackend() {
            AppStart.backend
        }
    }

    @Test
    fun cashierEndsTheShiftAndPrintsItsReport() {
        AppStart.rebind()
        AppStart.signIn()
        val shifts = ShiftEndpoints.state(AppStart.backend).shifts
        shifts.removeIf { it.shopId == AppStart.shop.shopId }
        val shift = ShiftRec("j40shift", AppStart.shop.shopId, AppStart.cashier.userId, AppStart.cashier.nickname,
            System.currentTimeMillis() - 3 * 3_600_000L, 10_000L)
        shifts += shift
        RouterHome.openShiftManagement(null)
        val management = AppStart.start(AppStart.nextStarted()!!)
        assertTrue(AppStart.screenText(management).toString(), ShiftUi.shows(management, management.getString(R.string.shift_ending_shift)))
        AppStart.click(management, "shift_end")
        val endPage = AppStart.start(AppStart.nextStarted()!!)
        AppStart.waitUntil(2) { false }
        AppStart.type(endPage, "95")
        AppStart.click(endPage, "shift_confirm")
        if (!ShiftUi.shows(endPage, endPage.getString(R.string.shift_print_shift_report), 3)) {
            AppStart.clickText(endPage, endPage.getString(R.string.common_confirm))
        }
        assertTrue(AppStart.screenText(endPage).toString(), ShiftUi.shows(endPage, endPage.getString(R.string.shift_print_shift_report)))
        assertEquals(9_500L, shift.actualEndCash)
        assertTrue(shift.endTime != null)
        AppStart.clickText(endPage, endPage.getString(R.string.shift_print_shift_report))
        assertTrue(AppStart.screenText(endPage).toString(), AppStart.waitUntil { endPage.isFinishing })
    }
}
