/*
 * Callable that hides a dialog by passing its visibility state and false to setFlagSet.
 */
package com.fensaren.module_home.change_schedule.shift_detail.view

import androidx.compose.runtime.MutableState

// DismissDialogAction: 关闭对话框的动作
class DismissDialogAction(private val dialogVisible: MutableState<Boolean>) : () -> Unit {

    override fun invoke() { setFlagSet(dialogVisible, false) }

}
