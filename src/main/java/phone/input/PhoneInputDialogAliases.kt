package phone.input

import androidx.compose.runtime.Composable

/** The phone input with the receipt flow's names: [currentPhone] edited, [onConfirm] on Done. */
@Composable
fun PhoneInputDialog(
    currentPhone: String,
    maxLength: Int = -1,
    onPhoneChange: (String) -> Unit,
    onConfirm: (String) -> Unit,
    onDismiss: () -> Unit,
) {
    PhoneInputDialog(
        input = currentPhone,
        maxLength = maxLength,
        onChange = onPhoneChange,
        onDoneClick = onConfirm,
        onDismiss = onDismiss,
    )
}
