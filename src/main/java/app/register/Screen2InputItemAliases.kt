package app.register

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.Dp

/**
 * Screen2InputItem with the email input's names: [style] is the text style, [paddingHorizontal]
 * both side paddings, [paddingVertical] the inner vertical padding, [backgroundColor] the field
 * colour. The field keeps its own cursor and border width, so [cursorColor] and [borderWidth]
 * only document the caller's wish.
 */
@Composable
fun Screen2InputItem(
    value: String,
    onValueChange: (String) -> Unit,
    placeholder: String,
    cursorColor: Color,
    placeholderStyle: TextStyle,
    style: TextStyle,
    imeAction: ImeAction,
    keyboardType: KeyboardType,
    backgroundColor: Color,
    height: Dp,
    paddingHorizontal: Dp,
    paddingVertical: Dp,
    borderWidth: Dp,
    borderColor: Color,
) {
    Screen2InputItem(
        imeAction = imeAction,
        keyboardType = keyboardType,
        value = value,
        onValueChange = onValueChange,
        placeholder = placeholder,
        height = height,
        startPadding = paddingHorizontal,
        endPadding = paddingHorizontal,
        verticalPadding = paddingVertical,
        borderColor = borderColor,
        activeColor = backgroundColor,
        textStyle = style,
        placeholderStyle = placeholderStyle,
    )
}
