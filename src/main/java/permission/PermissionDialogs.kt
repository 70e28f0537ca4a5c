package permission

import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.res.stringResource
import com.fensaren.module_common.R
import com.fensaren.module_common.ui.view.NewButtonArrangement
import com.fensaren.module_common.ui.view.NewCommonDialog

/**
 * The manager-PIN dialog (dialog2.PermissionPinCodeDialog) under the names a caller uses:
 * pinCodes (the digits keyed so far), content (what the permission is for, above the keypad),
 * onDelete (the keypad's clear key) and onDismiss.
 */
@Composable
fun PermissionPinCodeDialog(
    pinCodes: SnapshotStateList<String>,
    content: (@Composable () -> Unit)? = null,
    onInput: (String) -> Unit,
    onConfirm: () -> Unit,
    onDelete: () -> Unit,
    onDismiss: () -> Unit,
) {
    dialog2.PermissionPinCodeDialog(
        inputPinCodeList = pinCodes,
        topView = content,
        onInput = onInput,
        onConfirm = onConfirm,
        onClear = onDelete,
        onDismissRequest = onDismiss,
    )
}

/**
 * The details behind a permission request (the items, quantities or amounts it covers), in the
 * common dialog with a close icon; closing, back or an outside tap call onDismiss.
 */
@Composable
fun PermissionDetailDialog(
    content: @Composable () -> Unit,
    onDismiss: () -> Unit,
) {
    NewCommonDialog(
        show = true,
        title = stringResource(R.string.prmission_details),
        arrangement = NewButtonArrangement.None,
        showCloseIcon = true,
        horizontalPadding = 24,
        verticalPadding = 24,
        onDismissRequest = onDismiss,
        content = { Column { content() } },
    )
}
