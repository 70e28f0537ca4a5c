package smsdialog

import androidx.compose.runtime.Composable
import com.fensaren.module_checkout.view_model.BillViewModel

/** The SMS receipt's "send to the phone on file?" dialog on the customer display. */
@Composable
fun SmsReceiptDialog(billViewModel: BillViewModel) =
    app.checkout.smsinput.ShowSmsReceiptAlreadyPhoneDialog(billViewModel)

/** The customer display's phone input for the SMS receipt (app.checkout.smsinput). */
@Composable
fun PhoneInputDialog(
    phone: String,
    onChange: (String) -> Unit,
    maxLength: Int,
    onDoneClick: (String) -> Unit,
    onDismiss: () -> Unit,
) = app.checkout.smsinput.Screen2PhoneInputDialog(phone, onChange, maxLength, onDoneClick, onDismiss)

/** The SMS receipt was sent; the customer may sign up (app.checkout.smsinput). */
@Composable
fun SmsSendSuccessDialog(onDismiss: () -> Unit, onCancel: () -> Unit, onConfirm: () -> Unit) =
    app.checkout.smsinput.ShowSmsSendSuccessDialog(onDismiss, onCancel, onConfirm)
