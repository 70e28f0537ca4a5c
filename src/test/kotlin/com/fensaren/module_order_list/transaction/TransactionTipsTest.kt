/*
 * Seeds one paid credit_card order for the class. After sign-in, the test opens the transactions
 * page through OrderHistoryNavigator. It checks the payment's row, then opens that row and checks
 * the order detail.
 */
package com.fensaren.module_order_list.transaction

import app.order.route.OrderHistoryNavigator
import com.fensaren.module_order_list.HistoryKit
import com.fensaren.orderpin.AppStart
import com.fensaren.orderpin.AppStartRunner
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** The shop's payment transactions (TransactionTipsActivity, /module_order_list/transaction_tips_activity). */
@RunWith(AppStartRunner::class)
@Config(qualifiers = AppStart.SCREEN)
class TransactionTipsTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun orders() {
            AppStart.backend
            // The channel is set to credit_card so the transaction row can be checked for that
            // channel name.
            HistoryKit.paidOrder("O-3701", "T3", "Steak", 1, 4000, channel = "credit_card")
        }
    }

    @Test
    fun transactionsListThePaymentsAndOpenTheirDetail() {
        AppStart.rebind()
        AppStart.signIn()
        OrderHistoryNavigator.openTransactionTips()
        val page = AppStart.start(HistoryKit.started("com.fensaren.module_order_list.transaction.TransactionTipsActivity")!!)
        // This waits up to 40 for a row that shows all of its fields at once: bill B-O-3701,
        // credit_card, captured, and 40.00 (1 × 4000 minor units).
        val listed = HistoryKit.until(page, 40) { HistoryKit.shows(page, "B-O-3701", "credit_card", "Transaction captured", "40.00", "1 results") }
        assertTrue("no transaction row; the page shows ${AppStart.screenText(page)}", listed)
        AppStart.clickText(page, "B-O-3701")
        // The detail counts as open once the order id O-3701 appears anywhere on the page.
        val detail = HistoryKit.until(page, 40) { HistoryKit.shows(page, "O-3701") }
        assertTrue("no detail; the page shows ${AppStart.screenText(page)}", detail)
    }
}
