/*
 * Resets the shared view model's pending flag to false whenever this no-argument callback runs.
 */
package com.fensaren.module_home.change_schedule.shift_detail.view

import com.fensaren.module_home.change_schedule.view_model.ShiftViewModel

internal class ResetFlagAction(
    private val shiftViewModel: ShiftViewModel
) : Function0<Unit> {
    override fun invoke() {
        shiftViewModel.pendingState.value = false
    }
}
