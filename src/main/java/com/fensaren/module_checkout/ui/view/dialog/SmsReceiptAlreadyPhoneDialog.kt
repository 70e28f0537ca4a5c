/*
 * Asks whether to send an SMS receipt to the phone number already held in the bill view model's
 * receipt state, and shows that number formatted above a prompt. Yes closes the dialog and sends
 * the receipt. On success it resets the receipt state and reports by toast, and on failure it
 * reopens the dialog. No clears the number and switches to phone entry. Dismissing closes the
 * dialog and resets the receipt state.
 */
package com.fensaren.module_checkout.ui.view.dialog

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
import app.common.ui.CommonToastState
import app.common.ui.ToastManager
import app.common.util.StringResUtils
import theme.AppColors
import theme.AppTypography
import app.util.PhoneFormatter
import com.fensaren.data.order.model.detail_v2.OrderSendSmsReceiptModel
import com.fensaren.module_checkout.R
import com.fensaren.module_checkout.view_model.BillViewModel
import com.fensaren.module_checkout.view_model.confirmSmsReceipt
import com.fensaren.module_common.ui.view.NewCommonDialog

/**
 * SMS receipt already phone dialog
 */
@Composable
fun SmsReceiptAlreadyPhoneDialog() {
    // Gets the BillViewModel from the nearest ViewModelStoreOwner, so this dialog shares state
    // with other composables that ask the same owner.
    val billViewModel = viewModel<BillViewModel>()
    // isShow is fixed to true, so the dialog is visible whenever this composable is in
    // composition. Yes sets showSmsDialog to false before the request so the dialog closes at
    // once, and onError sets it back to true. Success is reported through both ToastManager and
    // CommonToastState. No empties the phone number before showing phone input, so the input
    // starts blank.
    NewCommonDialog(
        isShow = true,
        title = stringResource(R.string.sms_tips_tishi),
        mainButtonText = stringResource(R.string.common_yes),
        minorButtonText = stringResource(R.string.common_no),
        onMainButtonClick = {
            billViewModel.showSmsDialog().value = false
            billViewModel.confirmSmsReceipt(
                phone = billViewModel.smsReceiptState().phone_number.value,
                onSuccess = {
                    billViewModel.updateSmsReceipt(OrderSendSmsReceiptModel())
                    ToastManager.showToast(StringResUtils.getStringResource(R.string.sms_receipt_sent))
                    CommonToastState.showSuccess(StringResUtils.getStringResource(R.string.sms_receipt_sent))
                },
                onError = {
                    billViewModel.showSmsDialog().value = true
                }
            )
        },
        onMinorButtonClick = {
            billViewModel.showSmsDialog().value = false
            billViewModel.smsReceiptState().phone_number.value = ""
            billViewModel.showPhoneInput().value = true
        },
        onDismiss = {
            billViewModel.showSmsDialog().value = false
            billViewModel.updateSmsReceipt(OrderSendSmsReceiptModel())
        },
    ) {
        // Stacks the number and the prompt, centered, with 16dp between them.
        Column(
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Reads the number on each recomposition, so it follows the current receipt state.
            Text(
                PhoneFormatter.formatPhoneNumber(billViewModel.smsReceiptState().phone_number.value),
                style = AppTypography.phoneNumberStyle().copy(color = AppColors.dialogText()),
                textAlign = TextAlign.Center
            )
            Text(
                stringResource(R.string.sms_use_this_phone),
                style = AppTypography.bodyTextStyle().copy(color = AppColors.dialogText()),
                modifier = Modifier.padding(bottom = 40.dp),
                textAlign = TextAlign.Center
            )
        }
    }
}
