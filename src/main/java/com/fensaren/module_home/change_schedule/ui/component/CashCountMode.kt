/*
 * Declares two modes, AMOUNT_ENTER and CASH_COUNT, for entering a cash count.
 */
package com.fensaren.module_home.change_schedule.ui.component

enum class CashCountMode{
    AMOUNT_ENTER,
    CASH_COUNT
}
