package com.fensaren.module_common.ui.view.dialog

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.fensaren.module_common.ui.view.LoadingView

/** Blocking progress while the shift state is loaded ([loading] set). */
@Composable
fun ShiftLoadingDialog(loading: MutableState<Boolean>) {
    if (loading.value) LoadingView()
}
