/*
 * Sets the view model's shiftState to false whenever this no-argument callback is invoked.
 */
package com.fensaren.module_home.change_schedule.shift_detail.view

import com.fensaren.module_home.change_schedule.view_model.ShiftViewModel

internal class ClearFlagAction(private val viewModel: ShiftViewModel) : Function0<Unit> {
    override fun invoke() {
        viewModel.shiftState.value = false
    }
}
