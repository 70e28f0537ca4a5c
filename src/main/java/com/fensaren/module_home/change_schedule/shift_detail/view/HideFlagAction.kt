/*
 * Sets the view model's pending flag to false each time this callback runs, and does nothing else.
 */
package com.fensaren.module_home.change_schedule.shift_detail.view

import com.fensaren.module_home.change_schedule.view_model.ShiftViewModel

internal class HideFlagAction(
    private val shiftViewModel: ShiftViewModel
) : Function0<Unit> {
    override fun invoke() {
        shiftViewModel.pendingState.value = false
    }
}
