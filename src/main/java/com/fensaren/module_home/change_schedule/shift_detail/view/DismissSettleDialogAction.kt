/*
 * Closes the settle dialog by writing false into the shared MutableState through setStateFlag.
 */
package com.fensaren.module_home.change_schedule.shift_detail.view

import androidx.compose.runtime.MutableState

class DismissSettleDialogAction(
    private val state: MutableState<Boolean>,
) : Function0<Unit> {
    override fun invoke() {
        setStateFlag(state, false)
    }
}
