/*
 * Ends the current shift by first storing the given shift in the view model's shiftInfo. When
 * isOpen is true, or the device is not supported, the view model is marked submitted at once;
 * otherwise it runs the end-shift confirmation with the statistics model.
 */
package com.fensaren.module_home.change_schedule.view_model

import com.fensaren.data.change_schedule.model.ShiftInfoItemModel
import com.fensaren.module_home.change_schedule.getoff.GetOffStatViewModel

class EndCurrentShiftAction(
    private val isOpen: Boolean,
    private val viewModel: ShiftViewModel,
    private val shiftInfo: ShiftInfoItemModel,
    private val getOffStat: GetOffStatViewModel
) {
    operator fun invoke() {
        if (isOpen) {
            viewModel.shiftInfo.value = shiftInfo
            viewModel.setSubmitted(true)
        } else {
            viewModel.shiftInfo.value = shiftInfo
            if (viewModel.isDeviceSupported()) {
                viewModel.endCurrentShiftConfirm(getOffStat)
            } else {
                viewModel.setSubmitted(true)
            }
        }
    }
}
