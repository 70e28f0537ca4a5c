/*
 * A no-argument callback that sets the view model's settleVisibleState to false when invoked.
 */
package com.fensaren.module_home.change_schedule.shift_detail.view

import com.fensaren.module_home.change_schedule.view_model.ShiftViewModel

class HideSettleAction(private val viewModel: ShiftViewModel) : () -> Unit {
    override fun invoke() { viewModel.settleVisibleState.value = false }
}
