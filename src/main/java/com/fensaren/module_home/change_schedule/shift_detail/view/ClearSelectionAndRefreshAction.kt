/*
 * Clears the view model's pending flag and then starts its settle call, in that order, each time
 * this callback runs.
 */
package com.fensaren.module_home.change_schedule.shift_detail.view

import com.fensaren.module_home.change_schedule.view_model.ShiftViewModel

internal class ClearSelectionAndRefreshAction(
    private val shiftViewModel: ShiftViewModel
) : Function0<Unit> {
    override fun invoke() {
        shiftViewModel.pendingState.value = false
        shiftViewModel.wyndMeTransactionSettle()
    }
}
