package app.ui.button

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.fensaren.module_common.ui.ui_3_0.CheckboxButtonArrangement

/**
 * InputItem under the names some callers use: keyboardImeAction, placeholderText (hint), maxLine,
 * horizontalAlignment (where the text sits) and height as a number of dp. showBorder is taken for
 * a frame the field's own background already gives.
 */
@Composable
fun InputItem(
    keyboardImeAction: ImeAction = ImeAction.Default,
    keyboardType: KeyboardType = KeyboardType.Text,
    value: String,
    enabled: Boolean = true,
    placeholderText: String = "",
    onValueChange: (String) -> Unit,
    height: Int = 112,
    maxLine: Int = 1,
    horizontalAlignment: Alignment = Alignment.CenterStart,
    showBorder: Boolean = false,
    showCounter: Boolean = false,
    maxLength: Int = Int.MAX_VALUE,
) {
    InputItem(
        imeAction = keyboardImeAction,
        keyboardType = keyboardType,
        value = value,
        enabled = enabled,
        hint = placeholderText,
        onValueChange = onValueChange,
        height = height.dp,
        maxLines = maxLine,
        alignment = horizontalAlignment,
        showCounter = showCounter,
        maxLength = maxLength,
    )
}

/**
 * CheckboxButtonGroup under the names some callers use: selectedValues (value), onSelectionChanged
 * (onChange), horizontalSpacing / verticalSpacing (the gaps) and context (the option drawing).
 */
@Composable
fun CheckboxButtonGroup(
    options: List<CheckboxGroupOption>,
    selectedValues: List<Any?>,
    onSelectionChanged: (List<Any?>, Int, Boolean) -> Unit,
    modifier: Modifier = Modifier,
    arrangement: CheckboxButtonArrangement = CheckboxButtonArrangement.Horizontal,
    horizontalSpacing: Dp = 40.dp,
    verticalSpacing: Dp = 12.dp,
    maxSelection: Int? = null,
    context: (@Composable (CheckboxGroupOption) -> Unit)? = null,
) {
    CheckboxButtonGroup(
        options = options,
        value = selectedValues,
        onChange = onSelectionChanged,
        modifier = modifier,
        arrangement = arrangement,
        horizontalArrangement = Arrangement.spacedBy(horizontalSpacing),
        verticalArrangement = Arrangement.spacedBy(verticalSpacing),
        maxSelection = maxSelection,
        content = context,
    )
}
