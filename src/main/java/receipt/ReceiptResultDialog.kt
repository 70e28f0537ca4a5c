/*
 * Shows the result of a receipt send from OrderOperationViewModel state. The dialog is visible
 * while receiptResultVisible is true, and both the got it button and a dismiss set it back to
 * false.
 */
package receipt

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.module_common.ui.view.NewButtonArrangement
import com.fensaren.module_common.ui.view.NewCommonDialog
import com.fensaren.module_common.ui.view.NewCommonDialogType
import com.fensaren.module_order_list.R
import com.fensaren.module_order_list.detail.view_model.OrderOperationViewModel

/** The result of the last receipt send of the order detail page; "got it" closes it. */
@Composable
fun ReceiptResultDialog() {
    val viewModel = viewModel<OrderOperationViewModel>()
    // A null error means success. The title, icon type and message all follow from it, and the
    // message falls back to the success text, or to empty when there is none.
    val error = viewModel.receiptErrorMessage.value
    val close = { viewModel.receiptResultVisible.value = false }
    NewCommonDialog(
        show = viewModel.receiptResultVisible.value,
        title = stringResource(if (error == null) R.string.sms_receipt_sent else R.string.common_fail),
        type = if (error == null) NewCommonDialogType.Success else NewCommonDialogType.Error,
        message = error ?: viewModel.receiptSuccessMessage.value.orEmpty(),
        confirmText = stringResource(R.string.got_it),
        arrangement = NewButtonArrangement.Single,
        onFirst = close,
        onDismissRequest = close,
    )
}
