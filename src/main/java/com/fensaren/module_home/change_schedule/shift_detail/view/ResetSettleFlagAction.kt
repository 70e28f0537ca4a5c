/*
 * Hides the settle view by setting the view model's settleVisibleState to false when invoked.
 */
package com.fensaren.module_home.change_schedule.shift_detail.view

import com.fensaren.module_home.change_schedule.view_model.ShiftViewModel

class ResetSettleFlagAction(
    private val model: ShiftViewModel,
) : Function0<Unit> {
    override fun invoke() {
        model.settleVisibleState.value = false
    }
}
