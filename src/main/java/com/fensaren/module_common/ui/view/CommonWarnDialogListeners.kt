package com.fensaren.module_common.ui.view

import androidx.compose.runtime.Composable

/**
 * CommonWarnDialog with listener-style parameters (the login page's clear-database warning):
 * [onCloseListener] for the close icon, [onCancelListener] for cancel, [onConfirmListener] for confirm.
 */
@Composable
fun CommonWarnDialog(
    show: Boolean,
    onCloseListener: () -> Unit,
    title: String = "",
    desc: String,
    onCancelListener: () -> Unit,
    onConfirmListener: () -> Unit,
) {
    CommonWarnDialog(
        show = show,
        onDismissRequest = onCloseListener,
        title = title,
        content = desc,
        onCancel = onCancelListener,
        onConfirm = onConfirmListener,
    )
}
