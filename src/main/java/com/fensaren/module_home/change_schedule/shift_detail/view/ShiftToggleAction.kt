/*
 * Select-all toggle that ignores the value it is given. It sets all pay devices to the opposite of
 * the captured checked state, then recomputes the checked total after that change.
 */
package com.fensaren.module_home.change_schedule.shift_detail.view

import com.fensaren.module_home.change_schedule.view_model.ShiftViewModel

class ShiftToggleAction(
    private val model: ShiftViewModel,
    private val checked: Boolean,
) : (Boolean) -> Unit {
    override fun invoke(p1: Boolean): Unit {

       model.setAllPayDevicesChecked(!checked)
        model.updateCheckedPayDeviceTotal()

    }
}
