/*
 * Clocks the signed-in cashier in and then out on the attendance screen, reached from the account
 * menu, with the PIN 1234. The shop's attendance setting is enabled at v1 once for the class, and
 * the cashier's earlier punches are removed first, so the checks on the backend's punch list see
 * only this run. As the clock button can't be tapped, openPinPad sets the AttendanceViewModel's
 * PIN state itself, and each digit is tapped by its text. The first PIN makes a punch; after the
 * dialog is confirmed, the second PIN fills that same punch's out time.
 */
package com.fensaren.module_home.attendance

import android.app.Activity
import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider
import backend.StoreSettingsEndpoints
import com.google.gson.JsonObject
import backend.ShiftEndpoints
import com.fensaren.module_home.R
import com.fensaren.module_home.change_schedule.ShiftUi
import com.fensaren.orderpin.AppStart
import com.fensaren.orderpin.AppStartRunner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/**
 * A staff member opens Attendance from the account menu (the cashier's name) of a shop on attendance v1, and
 * clocks in and later out on the attendance screen with their PIN.
 */
@RunWith(AppStartRunner::class)
@Config(qualifiers = AppStart.SCREEN)
class AttendanceTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun startBackend() {
            // Set before any test signs in, so the attendance screen opens on v1.
            StoreSettingsEndpoints.setDocument(AppStart.backend, StoreSettingsEndpoints.ATTENDANCE_SETTING, AppStart.shop.shopId,
                JsonObject().apply { addProperty("enable", true); addProperty("attendance_version", "v1") })
        }
    }

    /** What a tap on the clock-in / clock-out button does (its pointer filter has no semantics to reach): the PIN pad. */
    private fun openPinPad(page: Activity) {
        // With the activity as owner, ViewModelProvider returns the screen's own
        // AttendanceViewModel; clearing pinDigits drops digits from an earlier entry so the next
        // taps form exactly the PIN.
        val viewModel = ViewModelProvider(page as ComponentActivity)[AttendanceViewModel::class.java]
        viewModel.pinDigits.clear()
        viewModel.pinInputVisible.value = true
        // The condition is never true, so this waits out its full length and gives the pad time to
        // show.
        AppStart.waitUntil(1) { false }
    }

    /**
     * Each character is tapped by its text: "1234" is four taps, on 1, 2, 3 and 4.
     */
    private fun enterPin(page: Activity, pin: String) = pin.forEach { AppStart.clickText(page, "$it") }

    @Test
    fun staffClocksInAndOutWithTheirPin() {
        AppStart.rebind()
        val main = AppStart.signIn()
        val punches = ShiftEndpoints.state(AppStart.backend).punches
        punches.removeIf { it.userId == AppStart.cashier.userId }
        val page = ShiftUi.accountMenu(main, main.getString(R.string.attendance))!!
        assertTrue(AppStart.screenText(page).toString(), ShiftUi.shows(page, page.getString(R.string.attendance_clock_in)))
        openPinPad(page)
        enterPin(page, "1234")
        assertTrue(AppStart.screenText(page).toString(), AppStart.waitUntil { punches.any { it.userId == AppStart.cashier.userId } })
        // Formatted with an empty time, the string leaves the fixed text of the clocked-in message
        // to look for.
        assertTrue(AppStart.screenText(page).toString(), ShiftUi.shows(page, page.getString(R.string.attendance_clock_in_at, "")))
        AppStart.clickText(page, page.getString(R.string.common_confirm))

        openPinPad(page)
        enterPin(page, "1234")
        // single fails if clock-out made a second punch, so this also proves the out time landed
        // on the one record.
        assertTrue(AppStart.screenText(page).toString(), AppStart.waitUntil { punches.single().outTime != null })
        assertEquals(AppStart.cashier.userId, punches.single().userId)
    }
}
