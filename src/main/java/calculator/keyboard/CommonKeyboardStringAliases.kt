package calculator.keyboard

import androidx.compose.runtime.Composable

/**
 * The PIN keypad with the PIN dialog's names: [textState] is the value, [onTextChanged] gets
 * edits, [cancelIconList] the keys shown as cancel icons, [onConfirm] runs on Done.
 */
@Composable
fun CommonKeyboardString(
    textState: String,
    onTextChanged: (String) -> Unit,
    maxLength: Int = -1,
    cancelIconList: List<Int> = emptyList(),
    onConfirm: () -> Unit,
) = CommonKeyboardString(
    value = textState,
    onChange = onTextChanged,
    maxLength = maxLength,
    list = cancelIconList,
    onDoneClick = onConfirm,
)
