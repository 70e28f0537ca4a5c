package com.fensaren.module_common.ui.view.dialog

import androidx.compose.runtime.Composable

/** The count picker (CountPickerDialog), reached as CountPickerDialog.show with its caller's names. */
object CountPickerDialog {
    @Composable
    fun show(count: Int, onConfirm: (Int) -> Unit, onIncrement: () -> Unit = {}, onDismiss: () -> Unit) =
        CountPickerDialog(initialCount = count, onConfirm = onConfirm, onIncrease = onIncrement, onDismiss = onDismiss)
}
