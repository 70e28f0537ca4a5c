/*
 * Shows the order operation view model's errorMessage2 in a single-button error dialog. A blank
 * message hides the dialog, and both the button and a dismiss clear the message.
 */
package errors

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.module_common.ui.view.NewButtonArrangement
import com.fensaren.module_common.ui.view.NewCommonDialog
import com.fensaren.module_common.ui.view.NewCommonDialogType
import com.fensaren.module_order_list.R
import com.fensaren.module_order_list.detail.view_model.OrderOperationViewModel

/** The error of the last refund request of the order detail page, while there is one. */
@Composable
fun ErrorDialog() {
    val viewModel = viewModel<OrderOperationViewModel>()
    val message = viewModel.errorMessage2.value
    // Clearing to an empty string is what closes the dialog, since show depends on a non-blank
    // message; a later error written there opens it again.
    val close = { viewModel.errorMessage2.value = "" }
    NewCommonDialog(
        show = message.isNotBlank(),
        title = stringResource(R.string.common_fail),
        type = NewCommonDialogType.Error,
        message = message,
        confirmText = stringResource(R.string.got_it),
        arrangement = NewButtonArrangement.Single,
        onFirst = close,
        onDismissRequest = close,
    )
}
