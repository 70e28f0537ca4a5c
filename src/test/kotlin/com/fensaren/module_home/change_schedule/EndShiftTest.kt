package com.fensaren.module_home.change_schedule

import android.app.Activity
import backend.CardTransaction
import backend.ShiftEndpoints
import backend.ShiftRec
import com.fensaren.module_home.R
import com.fensaren.module_home.change_schedule.view_model.ShiftViewModel.ShiftPrintDispatchState
import com.fensaren.module_printer.PrintKit
import com.fensaren.orderpin.AppStart
import com.fensaren.orderpin.AppStartRunner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/**
 * From the account menu (the cashier's name) the cashier opens Shift (shift management), ends the open
 * shift (its tips counted on the page) with the counted cash and prints the shift report, with its sales, on the LAN printer.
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

    /** The shop's open shift of the cashier (started 3 h ago with 100.00), with a card sale of 42.00 (1.20 tip in cash) if [sale]. */
    private fun openShift(sale: Boolean): ShiftRec {
        val state = ShiftEndpoints.state(AppStart.backend)
        state.shifts.removeIf { it.shopId == AppStart.shop.shopId }
        state.transactions.removeIf { it.shopId == AppStart.shop.shopId }
        if (sale) ShiftEndpoints.addTransaction(AppStart.backend, CardTransaction("j40sale", AppStart.shop.shopId, "pax1", "Counter", 4_200L, AppStart.cashier.userId, "Sam", "T40",
            tips = 120L, tipsMethod = "cash"))
        return ShiftRec("j40shift", AppStart.shop.shopId, AppStart.cashier.userId, AppStart.cashier.nickname,
            System.currentTimeMillis() - 3 * 3_600_000L, 10_000L).also { state.shifts += it }
    }

    @Test
    fun cashierEndsTheShiftAndPrintsItsReport() {
        val printer = PrintKit.lanPrinter()
        AppStart.rebind()
        val main = AppStart.signIn()
        PrintKit.storeLanPrinter("Counter", mapOf("report" to 1))
        val shift = openShift(true)
        val management = ShiftUi.accountMenu(main, main.getString(R.string.shift_shift))!!
        // the page shows the open shift, nothing selected in the list; its "ending shift" ends it
        assertTrue(AppStart.screenText(management).toString(), ShiftUi.shows(management, management.getString(R.string.shift_ending_shift)))
        // its tips count the sale's tip
        val count = management.getString(R.string.number_tips)
        assertTrue(AppStart.screenText(management).toString(), AppStart.waitUntil { AppStart.screenText(management).let { it.getOrNull(it.indexOf(count) + 1) == "1" } })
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
        // the report reached the printer with the shift's sales, and the print counts as done
        assertTrue(printer.text(), AppStart.waitUntil { printer.text().contains("42.00") })
        assertTrue(printer.text(), Regex("Tips cash tips +1\\.20 +1").containsMatchIn(printer.text())) // the sale's cash tip
        val shiftViewModel = (endPage as EndShiftActivity).shiftViewModel
        assertTrue(AppStart.waitUntil { shiftViewModel.batchJob?.isCompleted == true })
        assertEquals(ShiftPrintDispatchState.DISPATCHED to false, shiftViewModel.printDispatchState.value to shiftViewModel.showPrinterErrorDialog.value)
        printer.stop()
    }

    /**
     * On End of day an ended shift's card ("Shift detail") asks nothing; after the missing tips are saved, another
     * staff member's open card ("ending shift") asks whether to end the shift; ending it opens the cash count, whose
     * OK ends that shift with the amount typed, and its card reads ended.
     */
    @Test
    fun endOfDayEndsTheShiftWithACount() {
        AppStart.rebind()
        val main = AppStart.signIn()
        val state = ShiftEndpoints.state(AppStart.backend)
        openShift(false)
        val now = System.currentTimeMillis()
        val shift = ShiftRec("j40kim", AppStart.shop.shopId, "kim", "Kim", now - 7_200_000L, 10_000L).also { state.shifts += it }
        state.shifts += ShiftRec("j40lee", AppStart.shop.shopId, "lee", "Lee", now - 18_000_000L, 0L, endTime = now - 14_400_000L)
        ShiftEndpoints.addTransaction(AppStart.backend, CardTransaction("j40tip", AppStart.shop.shopId, "pax1", "Counter", 1_500L, "kim", "Kim", "T41"))
        val page = ShiftUi.accountMenu(main, main.getString(R.string.end_end_of_day))!!
        val question = page.getString(R.string.shift_want_end_the_shift)
        assertTrue(AppStart.screenText(page).toString(), ShiftUi.shows(page, "Lee"))
        AppStart.clickText(page, "Lee")
        assertTrue(AppStart.screenText(page).toString(), !ShiftUi.shows(page, question, 2))
        ShiftUi.enterMissingTip(page, "T41")
        // the cards again, reloaded with the tip
        assertTrue(AppStart.screenText(page).toString(), AppStart.waitUntil { AppStart.screenText(page).containsAll(listOf("${page.getString(R.string.end_not_entered_orders)}: 0", "Kim")) })
        openKimsCashCount(page)
        listOf("9", "5", "00").forEach { AppStart.clickText(page, it) }
        AppStart.clickText(page, page.getString(R.string.calculator_done))
        assertTrue(AppStart.screenText(page).toString(), AppStart.waitUntil { shift.endTime != null })
        assertEquals(9_500L, shift.actualEndCash)
        assertTrue(AppStart.screenText(page).toString(), ShiftUi.shows(page, page.getString(R.string.shift_ended)))
        // kept on the page, Kim's card reads ended at once (as Lee's)
        AppStart.clickText(page, page.getString(R.string.shift_end_done_keep))
        val ended = page.getString(R.string.end_ended)
        assertTrue(AppStart.screenText(page).toString(), AppStart.waitUntil { AppStart.screenText(page).count { it == ended } == 2 })
    }

    /** On End of day the cash count's OK with nothing typed ends the shift with its expected cash (the 100.00 it started with). */
    @Test
    fun endOfDayWithNothingCountedEndsTheShiftWithTheExpectedCash() {
        AppStart.rebind()
        val main = AppStart.signIn()
        val state = ShiftEndpoints.state(AppStart.backend)
        openShift(false)
        val shift = ShiftRec("j40kim", AppStart.shop.shopId, "kim", "Kim", System.currentTimeMillis() - 7_200_000L, 10_000L).also { state.shifts += it }
        val page = ShiftUi.accountMenu(main, main.getString(R.string.end_end_of_day))!!
        assertTrue(AppStart.screenText(page).toString(), ShiftUi.shows(page, "Kim"))
        openKimsCashCount(page)
        AppStart.clickText(page, page.getString(R.string.calculator_done))
        assertTrue(AppStart.screenText(page).toString(), AppStart.waitUntil { shift.endTime != null })
        assertEquals(10_000L, shift.actualEndCash)
    }

    /** On the End of day page: Kim's open card asks whether to end the shift, and confirming opens the cash count. */
    private fun openKimsCashCount(page: Activity) {
        AppStart.clickText(page, "Kim")
        assertTrue(AppStart.screenText(page).toString(), ShiftUi.shows(page, page.getString(R.string.shift_want_end_the_shift)))
        AppStart.clickText(page, page.getString(R.string.common_confirm))
        assertTrue(AppStart.screenText(page).toString(), ShiftUi.shows(page, page.getString(R.string.shift_end_actual_cash)))
    }
}
