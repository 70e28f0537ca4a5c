package com.fensaren.module_common.ui.view

import androidx.compose.runtime.Composable

/** CommonCloseableDialog with its visibility named [isShow] and its dismiss action [onDismiss]. */
@Composable
fun CommonCloseableDialog(
    isShow: Boolean,
    onDismiss: () -> Unit,
    content: @Composable () -> Unit,
) {
    CommonCloseableDialog(visible = isShow, onDismissRequest = onDismiss, content = content)
}
