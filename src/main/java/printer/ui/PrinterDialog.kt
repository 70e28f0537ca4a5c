/*
 * Shows a modal print choice for an order. PrinterDialog starts a printer list load when it enters
 * composition, then draws PrintChoiceDialog, whose receipt and tag buttons run the matching print
 * action and then close. PrintChoiceDialog holds no state of its own: every action goes out
 * through the callbacks the caller passes in, and tapping outside, pressing back or pressing
 * cancel all lead to close.
 */
package printer.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import app.ui.button.CommonButton
import com.fensaren.module_delivery.R
import theme.AppColors
import theme.AppTypography

/**
 * The order's print choice: print the receipt or the dish tags. [getBluetoothConnectList] loads
 * the printers when the dialog opens; [close] closes it.
 */
@Composable
fun PrinterDialog(
    getBluetoothConnectList: () -> Unit,
    print: () -> Unit,
    printTag: () -> Unit,
    close: () -> Unit,
) {
    // Keyed on Unit, so the load runs once each time the dialog enters composition, not on every
    // recomposition; if it leaves and comes back, the load runs again.
    LaunchedEffect(Unit) { getBluetoothConnectList() }
    // Each print action runs before close, so printing starts while the caller's state still shows
    // the dialog.
    PrintChoiceDialog(onDismiss = close, onPrintReceipt = { print(); close() }, onPrintTag = { printTag(); close() }, onCancel = close)
}

/**
 * A stateless layout: each user action is handed to the caller through one of the four callbacks.
 */
@Composable
internal fun PrintChoiceDialog(
    onDismiss: () -> Unit,
    onPrintReceipt: () -> Unit,
    onPrintTag: () -> Unit,
    onCancel: () -> Unit,
) {
    // onDismissRequest fires on a back press or a tap outside the dialog window.
    Dialog(onDismissRequest = onDismiss) {
        Column(
            modifier = Modifier
                .width(400.dp)
                .background(Color.White, RoundedCornerShape(16.dp))
                .padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The heading uses the same print_receipt string as the first button.
            Text(text = stringResource(R.string.print_receipt), style = AppTypography.bodyLarge.copy(color = AppColors.textPrimary))
            CommonButton(
                AppColors.primary(),
                modifier = Modifier.fillMaxWidth().height(48.dp),
                text = stringResource(R.string.print_receipt),
                onClick = onPrintReceipt,
            )
            CommonButton(
                AppColors.primary(),
                modifier = Modifier.fillMaxWidth().height(48.dp),
                text = stringResource(R.string.print_tag),
                onClick = onPrintTag,
            )
            // Cancel uses the cancel button colour instead of the primary one, but it has the same
            // full width and 48dp height as the other buttons.
            CommonButton(
                AppColors.cancelButton(),
                modifier = Modifier.fillMaxWidth().height(48.dp),
                text = stringResource(R.string.common_cancel),
                onClick = onCancel,
            )
        }
    }
}
