/*
 * Shows a confirmation dialog for cancelling a delivery order and collects a free-text reason
 * before asking the operation view model to cancel it. The dialog is visible while the detail view
 * model's isPrinting flag is true, and the submit, cancel and dismiss handlers all set it back to
 * false. The typed reason lives in the detail view model's statusTextState, so submit sends
 * whatever the input field last wrote.
 */
package cancelorder.dialog

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel

import com.fensaren.module_common.ui.view.NewCommonDialog
import com.fensaren.module_delivery.R
import com.fensaren.module_delivery.order_detail.DeliveryOrderDetailViewModel
import com.fensaren.module_delivery.order_detail.DeliveryOrderOperationViewModel

import app.ui.button.InputItemView

import theme.AppColors
import theme.AppTypography

@Composable
fun CancelOrderDialogView(onConfirmed: (() -> Unit)? = null) {
    // viewModel() returns the instance held by the nearest ViewModelStoreOwner, so both view
    // models share isPrinting, orderNo and the reason text with other composables under that same
    // owner.
    val detailViewModel = viewModel<DeliveryOrderDetailViewModel>()
    val operationViewModel = viewModel<DeliveryOrderOperationViewModel>()

    // Submit clears isPrinting before starting the cancel call, so the dialog closes whatever that
    // call's outcome is. onConfirmed is forwarded unchanged, which means a null callback is passed
    // on as null.
    NewCommonDialog(
        condition = detailViewModel.isPrinting,
        title = stringResource(R.string.cancel_order),
        submitButtonText = stringResource(R.string.common_yes),
        cancelButtonText = stringResource(R.string.common_no),
        dismissOnClickOutside = false,
        onSubmit = {
            detailViewModel.isPrinting = false
            operationViewModel.cancelOrderPinDeliveryOrderCheckPermission(
                deliveryNo = detailViewModel.orderNo,
                cancelReason = detailViewModel.statusTextState.value,
                onConfirmed
            )
        },
        onCancel = { detailViewModel.isPrinting = false },
        onDismissRequest = { detailViewModel.isPrinting = false },
    ) {
        Column(
            modifier = Modifier.padding(bottom = 40.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                text = stringResource(R.string.sure_to_cancel_order),
                textAlign = TextAlign.Center,
                style = AppTypography.headlineStyle().copy(color = AppColors.textColor())
            )
            Text(
                text = stringResource(R.string.paid_amount_will_be_return_to_customer),
                textAlign = TextAlign.Center,
                style = AppTypography.bodyStyle().copy(
                    color = AppColors.textColor()
                )
            )
            // The reason field is set up with maxLength 120 and maxLine 10. No check runs on
            // submit, so an empty reason is sent as is.
            InputItemView.InputItem(
                imeAction = ImeAction.Done,
                value = detailViewModel.statusTextState.value,
                placeholder = stringResource(R.string.enter_cancel_reason),
                onValueChange = { detailViewModel.statusTextState.value = it },
                maxLine = 10,
                alignment = Alignment.TopStart,
                isMultiLine = true,
                maxLength = 120,
            )
        }
    }
}
