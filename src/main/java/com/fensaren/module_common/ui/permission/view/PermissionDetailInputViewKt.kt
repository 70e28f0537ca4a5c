/*
 * Shows a PIN entry area with an indicator above a keyboard, separated by 16dp. Both views read
 * the same SnapshotStateList, so any change to it recomposes both. The input, confirm and clear
 * callbacks are passed through to the keyboard unchanged.
 */
package com.fensaren.module_common.ui.permission.view

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun PermissionDetailInputView(
    inputPinCodeList: SnapshotStateList<String>,
    onInput: (String) -> Unit,
    onConfirm: () -> Unit,
    onClear: () -> Unit,
    ) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {

        // The same list instance goes to the indicator and the keyboard, so both always show the
        // same entered digits.
        pinLoginIndicatorView(inputPinCodeList)
        Spacer(modifier = Modifier.height(16.dp))

        permissionCheckKeyboardView(
            inputPinCodeList = inputPinCodeList,
            onInput = onInput,
            onConfirm = onConfirm,
            onClear = onClear
        )
    }
}
