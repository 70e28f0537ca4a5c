package com.fensaren.module_home.change_schedule

import backend.CardTransaction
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
 * On End of day (the account menu's entry) the cashier opens the orders whose tips are not entered, taps the
 * card sale, types its tip on the calculator and saves before the settlement.
 */
@RunWith(AppStartRunner::class)
@Config(qualifiers = AppStart.SCREEN)
class EnterTipsTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun startBackend() {
            AppStart.backend
        }
    }

    @Test
    fun cashierEntersAMissingTip() {
        AppStart.rebind()
        val main = AppStart.signIn()
        val state = ShiftEndpoints.state(AppStart.backend)
        state.shifts.removeIf { it.shopId == AppStart.shop.shopId }
        state.shifts += ShiftRec("j44shift", AppStart.shop.shopId, AppStart.cashier.userId, "Sam", System.currentTimeMillis() - 3_600_000L, 0L)
        val sale = CardTransaction("j44a", AppStart.shop.shopId, "pax1", "Counter", 2_000L, AppStart.cashier.userId, "Sam", "T44")
        ShiftEndpoints.addTransaction(AppStart.backend, sale)
        val page = ShiftUi.accountMenu(main, main.getString(R.string.end_end_of_day))!!
        ShiftUi.enterMissingTip(page, "T44")
        assertTrue(AppStart.screenText(page).toString(), AppStart.waitUntil { sale.tips != null })
        assertEquals(300L to "cash", sale.tips to sale.tipsMethod)
    }
}
