package com.fensaren.module_home.change_schedule.shift_detail.view

internal class DismissDialogAction(
    private val dialogState: androidx.compose.runtime.MutableState<Boolean>
) : Function0<Unit> {
    /**
     * Setting false again when already false changes nothing.
     */
    override fun invoke() {
        dialogState.value = false
    }
}
