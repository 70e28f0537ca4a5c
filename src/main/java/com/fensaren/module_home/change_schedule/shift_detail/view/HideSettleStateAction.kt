/*
 * Works as a callback whose only effect is setting the view model's settleVisibleState to false.
 */
package com.fensaren.module_home.change_schedule.shift_detail.view

import com.fensaren.module_home.change_schedule.view_model.ShiftViewModel

internal class HideSettleStateAction(private val viewModel: ShiftViewModel) : Function0<Unit> {
    override fun invoke() {
        viewModel.settleVisibleState.value = false
    }
}
