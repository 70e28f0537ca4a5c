package email

import androidx.compose.runtime.Composable
import utils.InputConfig

/** The email input with the receipt flow's names: [currentEmail] edited, [onConfirm] on Done. */
@Composable
fun EmailInputDialog(
    currentEmail: String,
    inputConfig: InputConfig,
    onEmailChange: (String) -> Unit,
    onConfirm: (String) -> Unit,
    onDismiss: () -> Unit,
) {
    EmailInputDialog(
        isShow = true,
        email = currentEmail,
        domains = inputConfig.suggestions,
        inputPlaceHolder = inputConfig.placeholder,
        onEmailChange = onEmailChange,
        onDone = onConfirm,
        onDismiss = onDismiss,
    )
}
