/*
 * Adapts a ShiftViewModel into a no-argument callback that sets settleVisibleState to false and
 * leaves uploadVisibleState untouched.
 */
package com.fensaren.module_home.change_schedule.shift_detail.view

import com.fensaren.module_home.change_schedule.view_model.ShiftViewModel

/** Callback: clears the [ShiftViewModel.settleVisibleState] flag. */
private class ResetDialogFlagAction(
    private val model: ShiftViewModel
) : () -> Unit {

    override fun invoke() {
        model.settleVisibleState.value = false
    }
}
