package permission

import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateList

/** The details of a permission request (PermissionDetailDialog) as the history detail calls it. */
@Composable
fun PermissionDialog(
    content: @Composable () -> Unit,
    onDismiss: () -> Unit,
) {
    PermissionDetailDialog(content, onDismiss)
}

/**
 * The manager-PIN keypad (dialog2.PermissionPinCodeDialog) as the history detail calls it:
 * pinCodeModel holds the digits keyed so far and body shows what the PIN is asked for.
 */
@Composable
fun PinCodeDialog(
    body: (@Composable () -> Unit)? = null,
    pinCodeModel: SnapshotStateList<String>,
    onInput: (String) -> Unit,
    onConfirm: () -> Unit,
    onDelete: () -> Unit,
    onDismiss: () -> Unit,
) {
    dialog2.PermissionPinCodeDialog(
        inputPinCodeList = pinCodeModel,
        topView = body,
        onInput = onInput,
        onConfirm = onConfirm,
        onClear = onDelete,
        onDismissRequest = onDismiss,
    )
}
