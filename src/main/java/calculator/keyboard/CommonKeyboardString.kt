/*
 * Turns CommonKeyboard presses into edits of a caller-held string: digits append, delete drops the
 * last character, done calls onDoneClick. Nothing is stored here, so the caller must feed each
 * onChange result back in as value.
 */
package calculator.keyboard

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier

import com.fensaren.module_common.ui.ui_3_0.keyboard.KeyboardLayout

@Composable
fun CommonKeyboardString(
    modifier: Modifier = Modifier,
    layout: KeyboardLayout = KeyboardLayout.VERTICAL,
    value: String,
    onChange: (String) -> Unit,
    maxLength: Int = -1,
    list: List<Int> = emptyList(),
    onDoneClick: () -> Unit
) {
    // Trim an initial value that is longer than maxLength
    LaunchedEffect(Unit) {
        // LaunchedEffect(Unit) runs this check once on entering composition, so later over-long
        // values are not trimmed here.
        if (maxLength > 0 && value.length > maxLength) {
            onChange(value.take(maxLength))
        }
    }
    CommonKeyboard(
        modifier = modifier,
        layout = layout,
        list = list,
        onPressButton = { keyboardNumber, text ->
            when (keyboardNumber) {
                103 -> { // Delete button
                    if (value.length > 1) {
                        // For "12" this sends "1"; a one-character or empty value becomes "".
                        onChange(value.take(value.length - 1))
                    } else {
                        onChange("")
                    }
                }

                105 -> { // Done button
                    onDoneClick()
                }

                104 -> {}

                else -> { // Number buttons
                    // Special keys send null text, so only labelled keys append, and the appended
                    // character is the label, not the key number.
                    text?.let { newText ->
                        if (maxLength > 0) {
                            // With maxLength 4, "123" becomes "1234" and later digits are ignored;
                            // zero or below, such as the default -1, means no cap.
                            if (value.length < maxLength) {
                                onChange(value + newText)
                            }
                        } else {
                            onChange(value + newText)
                        }
                    }
                }
            }
        }
    )
}
