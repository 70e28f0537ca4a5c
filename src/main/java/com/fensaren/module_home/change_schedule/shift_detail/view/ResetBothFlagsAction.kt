/*
 * Turns a ShiftViewModel into a no-argument callback that writes false to two visibility flags,
 * settle first.
 */
package com.fensaren.module_home.change_schedule.shift_detail.view

import com.fensaren.module_home.change_schedule.view_model.ShiftViewModel

/**
 * Callback: resets both [ShiftViewModel.settleVisibleState] and
 * [ShiftViewModel.uploadVisibleState].
 */
private class ResetBothFlagsAction(
    private val model: ShiftViewModel
) : () -> Unit {

    /**
     * The writes are unconditional, so a second call leaves the same result.
     */
    override fun invoke() {
        model.settleVisibleState.value = false
        model.uploadVisibleState.value = false
    }
}
