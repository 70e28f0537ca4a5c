package smsreceipt

import androidx.compose.runtime.Composable
import com.fensaren.module_checkout.view_model.BillViewModel

/** The phone on file is offered for the SMS receipt (app.checkout.smsinput). */
@Composable
fun ShowSmsReceiptAlreadyPhoneDialog(billViewModel: BillViewModel) =
    app.checkout.smsinput.ShowSmsReceiptAlreadyPhoneDialog(billViewModel)

/** The SMS receipt was sent; the customer may sign up (app.checkout.smsinput). */
@Composable
fun ShowSmsSendSuccessDialog(onDismiss: () -> Unit, onCancel: () -> Unit, onConfirm: () -> Unit) =
    app.checkout.smsinput.ShowSmsSendSuccessDialog(onDismiss, onCancel, onConfirm)
