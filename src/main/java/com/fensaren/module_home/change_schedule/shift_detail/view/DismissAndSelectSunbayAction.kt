package com.fensaren.module_home.change_schedule.shift_detail.view

import com.fensaren.module_home.change_schedule.view_model.ShiftViewModel

/**
 * Callback: resets the dialog flag and initiates Sunbay settlement.
 */
private class DismissAndSelectSunbayAction(
    private val model: ShiftViewModel
) : () -> Unit {

    override fun invoke() {
        // The flag is cleared before settlement starts, so the dialog hides before the request
        // begins.
        model.shiftState.value = false
        model.serverTransactionSettle("sunbay", true)
    }
}
