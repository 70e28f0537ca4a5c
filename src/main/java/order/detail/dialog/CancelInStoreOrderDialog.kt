/*
 * Shows a cancel-order confirmation dialog that is visible while the view model's isAutoRefund()
 * returns true. Text typed into the input field is stored in getOrderDetailStatus() and read back
 * as the cancel reason when the right button is pressed. Because autoDismiss is false, the right
 * button, the left button and dismissal each call setAutoRefund(false) themselves, which turns the
 * visibility flag off.
 */
package order.detail.dialog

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
import app.ui.button.InputItemView
import com.fensaren.module_common.ui.view.NewCommonDialog
import com.fensaren.module_delivery.R
import com.fensaren.module_order_list.detail.view_model.OrderDetailViewModel
import theme.AppColors
import theme.AppTypography

/**
 * 在商店取消订单 Dialog
 */
@Composable
fun CancelInStoreOrderDialogView(onCancelled: (() -> Unit)? = null) {
    // viewModel() returns the instance scoped to the current ViewModelStoreOwner, so this dialog
    // shares state with other composables that request OrderDetailViewModel from the same owner.
    val viewModal = viewModel<OrderDetailViewModel>()
    // On confirm, the reason is captured before the flag is cleared, and an empty reason is sent
    // as "-" (for example, blank input cancels with "-"). onCancelled is passed through unchanged
    // and may be null.
    NewCommonDialog(
        visible = viewModal.isAutoRefund(),
        title = stringResource(id = R.string.cancel_order),
        rightButtonText = stringResource(id = R.string.common_yes),
        leftButtonText = stringResource(id = R.string.common_no),
        autoDismiss = false,
        onRightClick = {
            var reason = viewModal.getOrderDetailStatus().value
            viewModal.setAutoRefund(false)
            viewModal.cancelOrderWithPin(viewModal.getOrderDetailId(), reason.ifEmpty { "-" }, onCancelled)
        },
        onLeftClick = { viewModal.setAutoRefund(false) },
        onDismiss = { viewModal.setAutoRefund(false) },
        centerView = {
            Column(
                verticalArrangement = Arrangement.spacedBy(16.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
                modifier = Modifier.padding(bottom = 40.dp)
            ) {
                Text(
                    text = stringResource(R.string.sure_to_cancel_order),
                    textAlign = TextAlign.Center,
                    style = AppTypography.titleStyle().copy(
                        color = AppColors.textColor(),
                    )
                )
                Text(
                    text = stringResource(id = R.string.paid_amount_will_be_return_to_customer),
                    textAlign = TextAlign.Center,
                    style = AppTypography.bodyStyle().copy(
                        color = AppColors.textColor(),
                    )
                )
                // The field shows this value and writes each edit back to the same holder, which
                // the confirm handler later reads as the reason.
                val reason = viewModal.getOrderDetailStatus().value
                InputItemView(
                    imeAction = ImeAction.Done,
                    enterValue = reason,
                    enterHint = stringResource(R.string.enter_cancel_reason),
                    onEnterChanged = {
                        viewModal.getOrderDetailStatus().value = it
                    },
                    maxLines = 10,
                    alignment = Alignment.TopStart,
                    isMultiLine = true,
                    maxLength = 120
                )
            }
        }
    )
}
