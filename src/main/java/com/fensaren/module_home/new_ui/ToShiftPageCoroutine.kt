/*
 * Queries the current shift with true and passes a ShiftStateCallback, so each Boolean the query
 * reports opens shift settings.
 */
package com.fensaren.module_home.new_ui

import com.fensaren.module_home.change_schedule.view_model.ShiftViewModel

/**
 * Navigates to shift management page.
 */
class ToShiftPageCoroutine(
    private val shiftViewModel: ShiftViewModel,
    private val viewModel: HomeViewModel
) {

    suspend operator fun invoke() {
        shiftViewModel.queryCurrentShift(true, ShiftStateCallback(viewModel))
    }
}
