package printer

import androidx.compose.runtime.Composable
import printer.ui.PrintChoiceDialog

/**
 * The order's print choice: print the receipt ([onConfirm]) or the dish tags ([onPrint]);
 * [onCancel] closes it, [onDismiss] when dismissed from outside.
 */
@Composable
fun PrinterPinCodeDialog(
    onDismiss: () -> Unit,
    onConfirm: () -> Unit,
    onPrint: () -> Unit,
    onCancel: () -> Unit,
) = PrintChoiceDialog(onDismiss = onDismiss, onPrintReceipt = onConfirm, onPrintTag = onPrint, onCancel = onCancel)
