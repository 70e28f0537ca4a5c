/*
 * A no-argument callback that sets the view model's shiftState to false each time it is invoked.
 */
package com.fensaren.module_home.change_schedule.shift_detail.view

import com.fensaren.module_home.change_schedule.view_model.ShiftViewModel

class ClearSelectionAction(private val viewModel: ShiftViewModel) : () -> Unit {
    override fun invoke() { viewModel.shiftState.value = false }
}
