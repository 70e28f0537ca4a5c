package com.fensaren.module_home.change_schedule.shift_detail.view

import androidx.compose.runtime.MutableState

/** Callback: sets the dialog flag to shown. */
private class ShowDialogAction(
    private val state: MutableState<Boolean>
) : () -> Unit {

    override fun invoke() {
        // Any composable reading this state recomposes and shows the dialog.
        state.value = true
    }
}
