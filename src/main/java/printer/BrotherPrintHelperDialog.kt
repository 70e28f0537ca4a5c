package printer

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.module_common.ui.view.CommonDialog
import com.fensaren.module_home.R
import com.fensaren.module_home.change_schedule.view_model.ShiftViewModel

/**
 * The shift page's printer failure notice: shown when printing the shift report reached no printer
 * (ShiftViewModel.showPrinterErrorDialog), closed by confirming.
 */
@Composable
fun BrotherPrintHelper() {
    val shiftViewModel = viewModel<ShiftViewModel>()
    if (shiftViewModel.showPrinterErrorDialog.value) {
        val close = { shiftViewModel.showPrinterErrorDialog.value = false }
        CommonDialog(
            showDialog = true,
            title = stringResource(R.string.printer_failed_title),
            message = stringResource(R.string.printer_failed_content),
            onConfirm = close,
            onDismiss = close,
        )
    }
}
