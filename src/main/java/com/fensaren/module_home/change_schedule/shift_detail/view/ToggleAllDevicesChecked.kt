/*
 * Passes the inverse of the captured checked flag to setAllPayDevicesChecked, then refreshes the
 * checked total; the new state comes from checked, not from the isChecked argument.
 */
package com.fensaren.module_home.change_schedule.shift_detail.view

import com.fensaren.module_home.change_schedule.view_model.ShiftViewModel

class ToggleAllDevicesChecked(
    val model: ShiftViewModel,
    val checked: Boolean,
) : (Boolean) -> Unit {
    override fun invoke(isChecked: Boolean) {
        this.model.setAllPayDevicesChecked(this.checked.not())
        // Runs after the flags are set so the total reflects the new state.
        this.model.updateCheckedPayDeviceTotal()
    }
}
