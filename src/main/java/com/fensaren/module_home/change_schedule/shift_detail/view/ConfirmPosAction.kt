/*
 * Works as a no-argument callback: it first clears shiftState, then calls settleDevice with
 * "2pos".
 */
package com.fensaren.module_home.change_schedule.shift_detail.view

import com.fensaren.module_home.change_schedule.view_model.ShiftViewModel

internal class ConfirmPosAction(private val viewModel: ShiftViewModel) : Function0<Unit> {
    override fun invoke() {
        viewModel.shiftState.value = false
        viewModel.settleDevice("2pos")
    }
}
