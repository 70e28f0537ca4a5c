package order.detail.dialog

import androidx.compose.runtime.Composable

/** The cancel dialog of an in-store order (CancelInStoreOrderDialogView) as the history detail calls it. */
@Composable
fun CancelInStoreOrderDialog(onCancelled: (() -> Unit)? = null) {
    CancelInStoreOrderDialogView(onCancelled)
}
