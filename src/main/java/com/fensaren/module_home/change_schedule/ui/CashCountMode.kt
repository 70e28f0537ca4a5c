/*
 * Chooses between typing an amount directly and doing a cash count.
 */
package com.fensaren.module_home.change_schedule.ui

internal enum class CashCountMode {
    AMOUNT_ENTER,
    CASH_COUNT
}
