/*
 * Shows a confirmation dialog asking whether to use the phone number already held in the
 * OrderOperationViewModel's SMS receipt. Confirming passes that number to confirmSmsReceipt, and a
 * successful send replaces the receipt with a fresh model. Cancelling replaces the model at once.
 * Dismissing clears only the number and reopens the refund dialog. Every path first sets
 * allowPartialRefund to false, and only a failed send sets it back to true.
 */
package app.order.sms

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.data.order.model.detail_v2.OrderSendSmsReceiptModel
import com.fensaren.module_common.ui.view.NewCommonDialog
import com.fensaren.module_order_list.R
import com.fensaren.module_order_list.detail.view_model.OrderOperationViewModel
import app.util.PhoneFormatter
import theme.AppColors
import theme.AppTypography

@Composable
fun AlreadyPhoneNumberDialog() {
    // viewModel() returns the instance held by the current ViewModelStoreOwner, so other
    // composables under the same owner see these state changes.
    val viewModel = viewModel<OrderOperationViewModel>()
    // isVisible is fixed at true, so the caller controls whether the dialog shows by whether it
    // calls this composable at all.
    NewCommonDialog(
        isVisible = true,
        centerText = true,
        content = {
            Column(
                verticalArrangement = Arrangement.spacedBy(16.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The dialog reads phone_number from the current receipt model. onDismiss sets it
                // to an empty string, while a successful confirm and onCancel replace the whole
                // model.
                val phoneNumber = viewModel.smsReceipt.phone_number.value
                val formattedPhone = PhoneFormatter.formatPhoneNumber(phoneNumber)
                Text(
                    text = formattedPhone,
                    style = AppTypography.title().copy(color = AppColors.textPrimary()),
                    textAlign = TextAlign.Center
                )
                // The 40dp bottom padding leaves space after the last item, where the column's
                // 16dp spacedBy gap does not apply.
                Text(
                    text = stringResource(R.string.sms_use_this_phone),
                    modifier = Modifier.padding(bottom = 40.dp),
                    style = AppTypography.body().copy(color = AppColors.textPrimary()),
                    textAlign = TextAlign.Center
                )
            }

        },
        title = stringResource(R.string.sms_tips_tishi),
        confirmText = stringResource(R.string.common_yes),
        cancelText = stringResource(R.string.common_no),
        onConfirm = {
            viewModel.allowPartialRefund.value = false
            viewModel.confirmSmsReceipt(
                phone = viewModel.smsReceipt.phone_number.value,
                onSuccess = {
                    viewModel.smsReceipt = OrderSendSmsReceiptModel()
                },
                onError = {
                    viewModel.allowPartialRefund.value = true
                }
            )
        },
        onDismiss = {
            viewModel.allowPartialRefund.value = false
            viewModel.smsReceipt.phone_number.value = ""
            viewModel.refundDialogVisible.value = true
        },
        onCancel = {
            viewModel.allowPartialRefund.value = false
            viewModel.smsReceipt = OrderSendSmsReceiptModel()
        }
    )
}
