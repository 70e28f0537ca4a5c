/*
 * When invoked, resets the view model's shiftState flag to false and changes no other model state.
 */
package com.fensaren.module_home.change_schedule.shift_detail.view

import com.fensaren.module_home.change_schedule.view_model.ShiftViewModel

class ResetSettleConfirmAction(
    private val model: ShiftViewModel,
) : Function0<Unit> {
    override fun invoke() {
        model.shiftState.value = false
    }
}
