/*
 * Shows a modal dialog when a bill payment fails and gives the user two ways out: Retry, or Got
 * it. All state lives in BillViewModel. Each exit path reads the current error message first, then
 * clears it and the failed flag, then moves the checkout screen to another page, then logs an
 * "Exception" event. Retry starts a new payment after a short delay. Got it and the dismiss
 * handler reset the payment and send the user back to an earlier step.
 */
package com.fensaren.module_checkout.ui.view.dialog

import android.app.Activity
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties
import app.log.LogUtils
import com.fensaren.module_checkout.R
import com.fensaren.module_checkout.view_model.BillViewModel
import com.fensaren.module_common.ui.view.NewButtonArrangement
import com.fensaren.module_common.ui.view.NewCommonDialog
import com.fensaren.module_checkout.ui.view.screen2.Screen2PageKeys
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import theme.AppColors
import theme.AppColors2
import theme.AppTypography

/**
 * The composable holds no state of its own. It reads the view model on each composition, and every
 * button handler writes back into that view model.
 */
@Composable
fun PaymentFailedDialogView(
    billViewModel: BillViewModel,
    activity: Activity
) {
    // This scope belongs to the composition. A delayed retry launched in it is cancelled if this
    // composable leaves composition before the delay ends.
    val coroutineScope = rememberCoroutineScope()
    // The order is read once per composition, and the Retry and dismiss logs use this snapshot.
    // Got it reads the order again at click time instead.
    val orderModel = billViewModel.currentBillOrder()
    // This value is passed as the dialog's visible flag. Each handler below sets the failed flag
    // to false, which on the next composition turns this value off.
    val paymentFailedVisible = billViewModel.isPaymentFailed()
    val dialogWidth = 520.dp
    // The icon size (60dp) is also used as the height of both action buttons.
    val iconSize = 60.dp
    // Two buttons of 210dp with a 24dp gap take 444dp of the row, which is less than the 520dp
    // dialog width.
    val actionButtonWidth = 210.dp

    // Outside taps are turned off through DialogProperties, so the only exits are the two buttons
    // and the dismiss request. The dismiss handler resets state like Got it does, but it always
    // goes to confirmPrice, even for mix payments. It logs using the order snapshot taken at
    // composition. onClose does nothing.
    NewCommonDialog(
        visible = paymentFailedVisible,
        content = {
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The icon is decorative, so it has a null content description and screen readers
                // skip it.
                Image(
                    painter = painterResource(id = R.drawable.ic_payment_fail),
                    modifier = Modifier.size(iconSize),
                    contentDescription = null
                )
                Spacer(modifier = Modifier.height(16.dp))
                // The message comes straight from the view model. Handlers copy it into a local
                // value before clearing it, so the log still records the text the user saw.
                Text(
                    text = billViewModel.errorMessage(),
                    modifier = Modifier.fillMaxWidth(),
                    textAlign = TextAlign.Center,
                    style = AppTypography.body().copy(
                        color = AppColors.textPrimary()
                    )
                )
                Spacer(modifier = Modifier.height(20.dp))
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(24.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Retry clears the error and failed flag and moves to the waitPay page. It
                    // logs the attempt with the order id (empty string when the bill is null),
                    // bill id, payment entry count and requested amounts, and only then schedules
                    // the new payment. Unlike the other two paths, it leaves the payment
                    // timestamp, the pay button state and the payment data untouched.
                    Button(
                        modifier = Modifier
                            .width(actionButtonWidth)
                            .height(iconSize),
                        colors = ButtonDefaults.buttonColors(
                            backgroundColor = AppColors.primary(),
                            contentColor = Color.White
                        ),
                        onClick = {
                            val failureMessage = billViewModel.errorMessage()
                            billViewModel.setErrorMessage("")
                            billViewModel.setPaymentFailed(false)
                            billViewModel.screenState().currentPage()
                                .setValue(Screen2PageKeys.waitPay)
                            LogUtils.log(
                                "Exception",
                                mapOf(
                                    "func" to "PaymentFailedDialog",
                                    "msg" to failureMessage,
                                    "orderId" to (orderModel.bill?.order_id
                                        ?: ""),
                                    "billId" to orderModel.billId,
                                    "paymentInfoSize" to orderModel.paymentInfoList?.size,
                                    "click" to "Retry",
                                    "amount" to billViewModel.paymentRequest()
                                        .requestTransactionAmount,
                                    "tipAmount" to billViewModel.paymentRequest()
                                        .requestTipAmount.toString()
                                )
                            )
                            coroutineScope.launch {
                                // The one-second pause lets the dialog close and the waitPay page
                                // show before the payment flow starts again.
                                delay(1000L)
                                // The activity is passed through because startPayment needs it.
                                // This composable does not use it in any other way.
                                billViewModel.startPayment(activity)
                            }
                        },
                        content = {
                            Text(
                                text = "Retry",
                                style = AppTypography.body()
                            )
                        }
                    )
                    // Got it zeroes the payment timestamp and clears the error state. It then
                    // picks a page from the freshly read order, re-enables the pay button, resets
                    // the payment and refreshes the payment info. Finally it logs the click with
                    // the same fields as Retry.
                    Button(
                        modifier = Modifier
                            .width(actionButtonWidth)
                            .height(iconSize),
                        colors = ButtonDefaults.buttonColors(
                            backgroundColor = AppColors2.secondary(),
                            contentColor = Color.White
                        ),
                        onClick = {
                            billViewModel.setPaymentTimestamp(0L)
                            val failureMessage = billViewModel.errorMessage()
                            billViewModel.setErrorMessage("")
                            billViewModel.setPaymentFailed(false)
                            val currentOrder = billViewModel.currentBillOrder()
                            if (currentOrder.isMixPayment.value) {
                                // orEmpty lets a null list count as empty. For example, a mix
                                // payment with two recorded entries goes to continuePay, while a
                                // mix payment with a null or empty list goes to confirmPrice.
                                if (currentOrder.paymentInfoList.orEmpty()
                                        .isNotEmpty()
                                ) {
                                    // Some parts of a mix payment are already recorded, so the
                                    // user continues paying the rest instead of starting over.
                                    billViewModel.screenState()
                                        .currentPage()
                                        .setValue(Screen2PageKeys.continuePay)
                                } else {
                                    // A mix payment with nothing recorded yet starts again from
                                    // price confirmation.
                                    billViewModel.screenState()
                                        .currentPage()
                                        .setValue(Screen2PageKeys.confirmPrice)
                                }
                            } else {
                                // Any payment that is not a mix payment always returns to price
                                // confirmation.
                                billViewModel.screenState()
                                    .currentPage()
                                    .setValue(Screen2PageKeys.confirmPrice)
                            }
                            billViewModel.setPayButtonEnabled(true)
                            billViewModel.resetPayment()
                            billViewModel.refreshPaymentInfo()

                            LogUtils.log(
                                "Exception",
                                mapOf(
                                    "func" to "PaymentFailedDialog",
                                    "msg" to failureMessage,
                                    "orderId" to (currentOrder.bill?.order_id
                                        ?: ""),
                                    "billId" to currentOrder.billId,
                                    "paymentInfoSize" to currentOrder.paymentInfoList?.size,
                                    "click" to "Got it",
                                    "amount" to billViewModel.paymentRequest()
                                        .requestTransactionAmount,
                                    "tipAmount" to billViewModel.paymentRequest()
                                        .requestTipAmount.toString()
                                )
                            )
                        },
                        content = {
                            Text(
                                text = "Got it",
                                style = AppTypography.body()
                            )
                        }
                    )
                }
            }
        },
        buttonArrangement = NewButtonArrangement.None,
        needOutAnimated = true,
        magrinVertical = 40.dp,
        magrinHorizontal = 40.dp,
        width = dialogWidth,
        properties = DialogProperties(dismissOnClickOutside = false),
        title = stringResource(id = R.string.ghl_pay_payment_failed),
        onClose = {},
        onDismissRequest = {
            billViewModel.setPaymentTimestamp(0L)
            val failureMessage = billViewModel.errorMessage()
            billViewModel.setErrorMessage("")
            billViewModel.setPaymentFailed(false)
            billViewModel.screenState()
                .currentPage()
                .setValue(Screen2PageKeys.confirmPrice)
            billViewModel.setPayButtonEnabled(true)
            billViewModel.resetPayment()
            billViewModel.refreshPaymentInfo()

            LogUtils.log(
                "Exception",
                mapOf(
                    "func" to "PaymentFailedDialog",
                    "msg" to failureMessage,
                    "orderId" to (orderModel.bill?.order_id
                        ?: ""),
                    "billId" to orderModel.billId,
                    "paymentInfoSize" to orderModel.paymentInfoList?.size,
                    "click" to "onDismissRequest",
                    "amount" to billViewModel.paymentRequest()
                        .requestTransactionAmount,
                    "tipAmount" to billViewModel.paymentRequest()
                        .requestTipAmount.toString()
                )
            )
        }
    )
}
