/*
 * A no-argument callback that passes false to setDeviceListExpanded for the held expanded state.
 */
package com.fensaren.module_home.change_schedule.shift_detail.view

import androidx.compose.runtime.MutableState

class CollapseDeviceListAction(private val expanded: MutableState<Boolean>) : () -> Unit {
    override fun invoke() { setDeviceListExpanded(expanded, false) }
}
