package cancelorder

import androidx.compose.runtime.Composable

/** The own online order's cancel dialog (cancelorder.dialog.CancelOrderDialogView); [onSubmit] runs once cancelled. */
@Composable
fun CancelOrderDialogView(onSubmit: (() -> Unit)? = null) =
    cancelorder.dialog.CancelOrderDialogView(onConfirmed = onSubmit)
