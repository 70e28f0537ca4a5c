/*
 * Adapts a ShiftViewModel into a no-argument function value; each call sets shiftState to false,
 * whatever its previous value.
 */
package com.fensaren.module_home.change_schedule.shift_detail.view

import com.fensaren.module_home.change_schedule.view_model.ShiftViewModel

/** Callback: clears the [ShiftViewModel.shiftState] flag. */
private class ClearDialogFlagAction(
    private val model: ShiftViewModel
) : () -> Unit {

    override fun invoke() {
        model.shiftState.value = false
    }
}
