/*
 * Shows a small confirmation dialog that asks whether the SMS receipt should go to the phone
 * number already held in the bill view model's SMS receipt model, and shows that number. Each of
 * the three exits first clears the alreadyPhoneDialogVisible flag. Yes sends the receipt, No
 * clears the number and opens the phone input dialog, and dismissing resets the whole receipt
 * model.
 */
package app.checkout.smsinput

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.common.ui.CommonToastState
import app.common.ui.ToastManager
import app.common.util.StringResUtils
import dialog.CommonDialogTiny
import com.fensaren.data.order.model.detail_v2.OrderSendSmsReceiptModel
import com.fensaren.hardware.screen2.getScaleValue
import com.fensaren.module_checkout.R
import com.fensaren.module_checkout.view_model.BillViewModel
import com.fensaren.module_checkout.view_model.confirmSmsReceipt
import com.fensaren.module_common.ui.screen2.components.Screen2TinyButtonArrangement
import theme.AppColors2

/**
 * The composable passes visible = true, so the dialog is on screen whenever this function is
 * composed. All of its state lives in billViewModel.
 */
@Composable
fun ShowSmsReceiptAlreadyPhoneDialog(
    billViewModel: BillViewModel,
) {
    // The primary handler clears its own visibility flag before calling confirmSmsReceipt, so the
    // dialog is closed while the send runs. onError sets the flag back to true so the user can try
    // again. On success the model is replaced with an empty OrderSendSmsReceiptModel and the sent
    // message goes to both ToastManager and CommonToastState. The No path sets phone_number to ""
    // before raising phoneInputDialogVisible.
    CommonDialogTiny(
        visible = true,
        title = stringResource(R.string.sms_tips_tishi),
        primaryButtonText = stringResource(R.string.common_yes),
        secondaryButtonText = stringResource(R.string.common_no),
        buttonArrangement = Screen2TinyButtonArrangement.Horizontal,
        autoDismissOnPrimary = true,
        onPrimaryClick = {
            billViewModel.alreadyPhoneDialogVisible().value = false

            confirmSmsReceipt(
                billViewModel = billViewModel,
                phone = billViewModel.smsReceiptModel().phone_number.value,
                onSuccess = {
                    billViewModel.updateSmsReceiptModel(OrderSendSmsReceiptModel())
                    ToastManager.showToast(StringResUtils.getStringResource(R.string.sms_receipt_sent))
                    CommonToastState.displayToast(StringResUtils.getStringResource(R.string.sms_receipt_sent))
                },
                onError = {
                    billViewModel.alreadyPhoneDialogVisible().value = true
                }
            )
        },
        onSecondaryClick = {
            billViewModel.alreadyPhoneDialogVisible().value = false
            billViewModel.smsReceiptModel().phone_number.value = ""
            billViewModel.phoneInputDialogVisible().value = true
        },
        onDismissRequest = {
            billViewModel.alreadyPhoneDialogVisible().value = false
            billViewModel.updateSmsReceiptModel(OrderSendSmsReceiptModel())
        },
        content = {
            Column(
                modifier = Modifier.padding(
                    top = getScaleValue(24).dp,
                ),
                verticalArrangement = Arrangement.spacedBy(getScaleValue(12).dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The current stored number, shown as the larger, heavier headline above the
                // question. All sizes pass through getScaleValue so they follow the screen's
                // scaling.
                Text(
                    text = billViewModel.smsReceiptModel().phone_number.value,
                    textAlign = TextAlign.Center,
                    style = TextStyle(
                        color = AppColors2.textColor(),
                        fontSize = getScaleValue(20).sp,
                        fontWeight = FontWeight.W600,
                    )
                )

                // The prompt text under the number, in a lighter weight and a smaller scaled size.
                Text(
                    text = stringResource(R.string.sms_use_this_phone),
                    textAlign = TextAlign.Center,
                    style = TextStyle(
                        color = AppColors2.textColor(),
                        fontSize = getScaleValue(18).sp,
                        fontWeight = FontWeight.W400,
                    )
                )
            }
        }
    )
}
