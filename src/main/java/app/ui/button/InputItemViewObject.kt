package app.ui.button

import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.text.input.ImeAction

/** The text input reached as InputItemView.InputItem (the cancel-order dialog calls it so). */
object InputItemView {
    /** A multi-line input ([isMultiLine]: up to [maxLine] lines) with a counter of its [maxLength]. */
    @Composable
    fun InputItem(
        imeAction: ImeAction,
        value: String,
        placeholder: String,
        onValueChange: (String) -> Unit,
        maxLine: Int,
        alignment: Alignment,
        isMultiLine: Boolean,
        maxLength: Int,
    ) = app.ui.button.InputItem(
        imeAction = imeAction,
        value = value,
        hint = placeholder,
        onValueChange = onValueChange,
        maxLines = if (isMultiLine) maxLine else 1,
        alignment = alignment,
        showCounter = true,
        maxLength = maxLength,
    )
}
