/*
 * Seeds a settled sale T43 and an open one U43 for the shop, opens Settlement history from the
 * daily settlement page, and expects the started page to show T43 and not U43.
 */
package com.fensaren.module_home.change_schedule

import com.fensaren.module_home.R
import backend.CardTransaction
import backend.ShiftEndpoints
import com.fensaren.orderpin.AppStart
import com.fensaren.orderpin.AppStartRunner
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/**
 * "Settlement history" on the daily settlement (the account menu's entry) lists the shop's settled card
 * transactions (and not the ones still open).
 */
@RunWith(AppStartRunner::class)
@Config(qualifiers = AppStart.SCREEN)
class SettlementHistoryTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun startBackend() {
            // Read once before any test of the class, so the backend's getter runs ahead of them.
            AppStart.backend
        }
    }

    @Test
    fun historyListsTheSettledTransactions() {
        AppStart.rebind()
        val main = AppStart.signIn()
        val shop = AppStart.shop.shopId
        // settled = true puts T43 in the history; U43 below keeps the default.
        ShiftEndpoints.addTransaction(AppStart.backend, CardTransaction("j43a", shop, "pax1", "Counter", 4_200L, AppStart.cashier.userId, "Sam", "T43", settled = true))
        ShiftEndpoints.addTransaction(AppStart.backend, CardTransaction("j43b", shop, "pax1", "Counter", 1_000L, AppStart.cashier.userId, "Sam", "U43"))
        val daily = ShiftUi.accountMenu(main, main.getString(R.string.settlement_daily_ettlement))!!
        assertTrue(AppStart.screenText(daily).toString(), ShiftUi.shows(daily, daily.getString(R.string.settlement_history)))
        AppStart.clickText(daily, daily.getString(R.string.settlement_history))
        val page = AppStart.start(AppStart.nextStarted()!!)
        // Waits for T43 first, so the U43 check below runs on a list that has loaded.
        val shown = ShiftUi.shows(page, "T43", 40)
        assertTrue(AppStart.screenText(page).toString(), shown)
        assertFalse(AppStart.screenText(page).contains("U43"))
    }
}
