/*
 * Checkbox handler that sets all pay devices to the opposite of the captured checked value, then
 * refreshes the checked total.
 */
package com.fensaren.module_home.change_schedule.shift_detail.view

import com.fensaren.module_home.change_schedule.view_model.ShiftViewModel

class ToggleAndRefreshAction(
    private val model: ShiftViewModel,
    private val checked: Boolean,
) : Function1<Boolean, Unit> {
    override fun invoke(value: Boolean) {
        model.setAllPayDevicesChecked(!checked)
        model.updateCheckedPayDeviceTotal()
    }
}
