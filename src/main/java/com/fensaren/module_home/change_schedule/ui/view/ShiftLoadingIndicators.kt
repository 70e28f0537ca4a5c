package com.fensaren.module_home.change_schedule.ui.view

import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.module_common.ui.view.LoadingDialog
import com.fensaren.module_home.change_schedule.view_model.ShiftViewModel

/** The shift page's blocking progress while ShiftViewModel.isLoading is set (a shift action is running). */
@Composable
fun LoadingIndicators() {
    val shiftViewModel = viewModel<ShiftViewModel>()
    if (shiftViewModel.isLoading.value) {
        LoadingDialog()
    }
}
