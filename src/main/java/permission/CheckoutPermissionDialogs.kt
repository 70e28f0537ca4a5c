package permission

import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateList
import dialog2.PermissionPinCodeDialog3_0

/**
 * The manager PIN pad of the checkout permissions. [stores] holds the digits keyed so far; on
 * confirm the PIN goes to [onPinChange] and then [onPinSuccess] checks it. The 3.0 pad has no
 * account switch, so [onNewAccount] is only kept for the callers. Closing clears the digits and
 * calls [onDismiss].
 */
@Composable
fun PinCodeDialog(
    stores: SnapshotStateList<String>,
    content: @Composable () -> Unit,
    onPinChange: (String) -> Unit,
    onPinSuccess: () -> Unit,
    onNewAccount: () -> Unit,
    onDismiss: () -> Unit,
) {
    PermissionPinCodeDialog3_0(
        inputPinCodeList = stores,
        content = content,
        onConfirm = {
            onPinChange(stores.joinToString(""))
            onPinSuccess()
        },
        onDismissRequest = {
            stores.clear()
            onDismiss()
        },
    )
}

/**
 * The manager PIN pad for a fee exemption; [onPinSuccess] runs on confirm with [stores] holding
 * the PIN.
 */
@Composable
fun ExemptFeePinCodeDialog(
    stores: SnapshotStateList<String>,
    content: @Composable () -> Unit,
    onPinSuccess: () -> Unit,
    onDismiss: () -> Unit,
) {
    PermissionPinCodeDialog3_0(
        inputPinCodeList = stores,
        content = content,
        onConfirm = onPinSuccess,
        onDismissRequest = {
            stores.clear()
            onDismiss()
        },
    )
}

/** The items a permission request covers (header row and list in [content]). */
@Composable
fun PermissionItemsDialog(
    content: @Composable () -> Unit,
    onDismiss: () -> Unit,
) {
    PermissionDetailDialog(content = { Column { content() } }, onDismiss = onDismiss)
}
