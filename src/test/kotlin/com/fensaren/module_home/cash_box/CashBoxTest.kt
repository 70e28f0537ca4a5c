/*
 * Runs a cash drawer open, a pay-in and a pay-out on the main screen's cash drawer page and checks
 * what the backend records. The shop's shifts are replaced by one of the cashier's, started a
 * minute earlier, before sign-in. The cash reasons set once for the class are the ones picked:
 * Float for the pay-in and Change for the pay-out. Each step waits for its record in the backend
 * before the next, and the typed amounts are checked as stored in hundredths and as shown on the
 * page.
 */
package com.fensaren.module_home.cash_box

import backend.ShiftEndpoints
import backend.ShiftRec
import com.fensaren.module_home.R
import com.fensaren.module_home.change_schedule.ShiftUi
import com.fensaren.orderpin.AppStart
import com.fensaren.orderpin.AppStartRunner
import com.fensaren.orderpin.main.ui.openEntry
import com.fensaren.orderpin.main.ui.page
import com.fensaren.orderpin.main.ui.signedInMain
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** On the main screen's cash drawer page the cashier opens the drawer, pays cash in and pays cash out. */
@RunWith(AppStartRunner::class)
@Config(qualifiers = AppStart.SCREEN)
class CashBoxTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun startBackend() {
            ShiftEndpoints.setCashOptions(AppStart.backend, AppStart.shop.shopId, listOf("Float"), listOf("Change"))
        }
    }

    @Test
    fun cashierOpensTheDrawerAndPaysInAndOut() {
        val state = ShiftEndpoints.state(AppStart.backend)
        // Removing the shop's other shifts leaves the seeded one as the only shift for this shop.
        state.shifts.removeIf { it.shopId == AppStart.shop.shopId }
        // The start time is 60_000 ms, one minute, before now.
        state.shifts += ShiftRec("j46shift", AppStart.shop.shopId, AppStart.cashier.userId, AppStart.cashier.nickname, System.currentTimeMillis() - 60_000L, 10_000L)
        val main = signedInMain()
        openEntry(main, com.fensaren.orderpin.R.drawable.ic_work_bench_cash_drawer)
        assertTrue(AppStart.waitUntil { page(main) is CashBoxFragment })

        ShiftUi.clickTag(main, "cash_box_open")
        assertTrue(AppStart.waitUntil { state.cashOps.any { it.shopId == AppStart.shop.shopId && it.type == "open" } })
        // Each triple is the tag suffix, the reason to pick and the amount to type.
        for ((type, reason, amount) in listOf(Triple("pay_in", "Float", "25"), Triple("pay_out", "Change", "7.5"))) {
            ShiftUi.clickTag(main, "cash_box_$type")
            AppStart.clickText(main, reason)
            ShiftUi.typeInto(main, "cash_box_amount", amount)
            ShiftUi.clickTag(main, "cash_box_submit")
            // Waiting for each type's record keeps the pay-out from starting while the pay-in is
            // still being sent.
            assertTrue(AppStart.screenText(main).toString(), AppStart.waitUntil { state.cashOps.any { it.type == type } })
        }
        // The drawer's open is dropped and the rest keyed by type, one entry each for pay_in and
        // pay_out.
        val ops = state.cashOps.filter { it.shopId == AppStart.shop.shopId && it.type != "open" }.associateBy { it.type }
        // Amounts are stored in hundredths: "25" becomes 2_500 and "7.5" becomes 750, with the
        // chosen reason kept as the notes.
        assertEquals(2_500L to "Float", ops.getValue("pay_in").let { it.amount to it.notes })
        assertEquals(750L to "Change", ops.getValue("pay_out").let { it.amount to it.notes })
        val pays = main.getString(R.string.shift_cash_pay_in) + ": "
        // The pay-in line must show the 25 as 25.00 after its label.
        assertTrue(AppStart.screenText(main).toString(), AppStart.waitUntil { AppStart.screenText(main).any { it.startsWith(pays) && it.contains("25.00") } })
    }
}
