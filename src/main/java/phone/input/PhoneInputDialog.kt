package phone.input

import androidx.compose.runtime.Composable

/** The phone number input of an SMS receipt (PhoneInputDialog) as the history detail calls it. */
@Composable
fun PhoneInputDialog(
    phone: String,
    onPhoneChange: (String) -> Unit,
    maxLength: Int,
    onSend: (String) -> Unit,
    onDismiss: () -> Unit,
) {
    PhoneInputDialog(input = phone, maxLength = maxLength, onChange = onPhoneChange, onDoneClick = onSend, onDismiss = onDismiss)
}
