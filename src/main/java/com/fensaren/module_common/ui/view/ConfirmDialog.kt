package com.fensaren.module_common.ui.view

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment

/**
 * A confirm dialog with a body of the caller's own (icon, tips) over cancel and confirm buttons.
 * The confirm button calls onDismiss (the caller closes it there and goes on); cancel, back and
 * an outside tap call onCancel.
 */
@Composable
fun ConfirmDialog(
    isShowDialog: Boolean,
    onDismiss: () -> Unit,
    onCancel: () -> Unit,
    content: @Composable ColumnScope.() -> Unit,
) {
    NewCommonDialog(
        show = isShowDialog,
        arrangement = NewButtonArrangement.Horizontal,
        onFirst = onDismiss,
        onCancel = onCancel,
        onDismissRequest = onCancel,
        content = {
            Column(horizontalAlignment = Alignment.CenterHorizontally) { content() }
        },
    )
}
