package com.fensaren.module_common.ui.permission.view

import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateList

/**
 * The PIN slots (PinLoginIndicatorView) as some callers name them. The slots always mask the
 * digits (the newest is echoed for a moment), which is what isPassword asks for.
 */
@Composable
fun pinLoginIndicatorView(
    inputPinCodeList: SnapshotStateList<String>,
    isPassword: Boolean = true,
    large: Boolean = false,
) {
    PinLoginIndicatorView(inputPinCodeList = inputPinCodeList, large = large)
}

/** The PIN keypad (PermissionCheckKeyboardView) as some callers name it. */
@Composable
fun permissionCheckKeyboardView(
    inputPinCodeList: SnapshotStateList<String>,
    onInput: (String) -> Unit,
    onConfirm: () -> Unit,
    onClear: () -> Unit,
) {
    PermissionCheckKeyboardView(
        inputPinCodeList = inputPinCodeList,
        onInput = onInput,
        onConfirm = onConfirm,
        onClear = onClear,
    )
}
