package dialog

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import app.util.DateFormatter
import com.fensaren.module_common.ui.view.CommonDialog
import com.fensaren.module_home.R

/*
 * Dialogs of the shift page's top layer (ShiftTopLayerView).
 */

/** Progress while the shift report is handed to the printers; the shift page clears it in [onDismiss]. */
@Composable
fun DispatchingDialog(onDismiss: () -> Unit) {
    CommonDialog(
        showDialog = true,
        message = stringResource(R.string.printer_printing),
        onConfirm = onDismiss,
        onDismiss = onDismiss,
    )
}

/**
 * Progress while the shift's data from [startTime] to [endTime] (ms; 0 = open) loads; closing it
 * runs [onCompleted].
 */
@Composable
fun AmountInputDisplay(startTime: Long, endTime: Long, onCompleted: () -> Unit) {
    val pattern = "yyyy-MM-dd HH:mm"
    val range = buildString {
        if (startTime > 0) append(DateFormatter.format(startTime, pattern))
        append(" - ")
        if (endTime > 0) append(DateFormatter.format(endTime, pattern))
    }
    CommonDialog(
        showDialog = true,
        title = stringResource(R.string.common_loading),
        message = range,
        onConfirm = onCompleted,
        onDismiss = onCompleted,
    )
}
