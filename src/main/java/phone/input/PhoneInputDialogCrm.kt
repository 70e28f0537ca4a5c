package phone.input

import androidx.compose.runtime.Composable

/**
 * [PhoneInputDialog] with the gift card number entry's names: [show] is its visibility (the
 * caller composes it only while shown), [onInputClick] gets each edit, [onConfirmClick] the
 * number entered.
 */
@Composable
fun PhoneInputDialog(
    show: Boolean,
    title: String,
    input: String,
    defaultInput: String,
    maxLength: Int,
    formatType: Int,
    onInputClick: (String) -> Unit,
    onConfirmClick: (String) -> Unit,
    onDismissRequest: () -> Unit,
) {
    if (!show) return
    PhoneInputDialog(
        title = title,
        input = input,
        defaultInput = defaultInput,
        maxLength = maxLength,
        formatType = formatType,
        onChange = onInputClick,
        onDoneClick = onConfirmClick,
        onDismiss = onDismissRequest,
    )
}
