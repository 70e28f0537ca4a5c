/*
 * A click callback that sets the shared Boolean state to true and never sets it back to false.
 */
package com.fensaren.module_home.change_schedule.shift_detail.view

import androidx.compose.runtime.MutableState

class OpenMenuAction(val state: MutableState<Boolean>) : () -> Unit {
	override fun invoke() {
		state.value = true
	}
}
