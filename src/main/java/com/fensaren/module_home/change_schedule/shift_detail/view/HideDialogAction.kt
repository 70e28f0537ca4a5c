package com.fensaren.module_home.change_schedule.shift_detail.view

import androidx.compose.runtime.MutableState

/** Callback: sets the dialog flag to hidden. */
private class HideDialogAction(
    private val state: MutableState<Boolean>
) : () -> Unit {

    override fun invoke() {
        // Readers of this state recompose and hide the dialog.
        state.value = false
    }
}
