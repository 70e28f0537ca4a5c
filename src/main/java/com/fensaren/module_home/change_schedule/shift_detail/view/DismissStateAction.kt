/*
 * Works as a callback that passes the held MutableState and false to updateChecked.
 */
package com.fensaren.module_home.change_schedule.shift_detail.view

import androidx.compose.runtime.MutableState

internal class DismissStateAction(private val state: MutableState<Boolean>) : Function0<Unit> {
    override fun invoke() {
        updateChecked(state, false)
    }
}
