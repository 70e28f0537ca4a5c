package app.register

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.fensaren.module_common.ui.screen2.components.Screen2ButtonArrangement

/*
 * Screen2 components with the names the customer display's SMS receipt input uses
 * (app.checkout.smsinput.Screen2PhoneInputDialog).
 */

/**
 * Screen2CommonDialog with a close icon ([enableClose]) and the body in [content]; [onClose] and
 * [onDismiss] both close it.
 */
@Composable
fun Screen2CommonDialog(
    visible: Boolean,
    title: String = "",
    enableClose: Boolean,
    buttonArrangement: Screen2ButtonArrangement = Screen2ButtonArrangement.None,
    onClose: () -> Unit,
    onDismiss: () -> Unit,
    content: @Composable () -> Unit,
) = Screen2CommonDialog(
    visible = visible,
    title = title,
    buttonArrangement = buttonArrangement,
    showClose = enableClose,
    onCancel = onClose,
    onDismissRequest = onDismiss,
    bodyContent = content,
)

/**
 * A read-only entry box of the display: [title] above, the entered [value] in [valueTextStyle]
 * (or [text] in [textStyle] when there is no value), framed in [color] on [background].
 * [requestFocus] and [hideText] are the caller's wishes the plain box does not need.
 */
@Composable
fun Screen2InputItem(
    title: String,
    text: String,
    value: String,
    color: Color,
    background: Color,
    textStyle: TextStyle,
    valueTextStyle: TextStyle,
    requestFocus: Boolean,
    hideText: Boolean,
    height: Dp,
    hPad: Dp,
    vPad: Dp,
    vSpacer: Dp,
) {
    Column(verticalArrangement = Arrangement.spacedBy(vSpacer)) {
        if (title.isNotEmpty()) Text(text = title, style = textStyle)
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(height + vPad)
                .background(background, RoundedCornerShape(8.dp))
                .border(2.dp, color, RoundedCornerShape(8.dp))
                .padding(horizontal = hPad),
            contentAlignment = Alignment.Center,
        ) {
            Text(text = value, style = valueTextStyle)
        }
    }
}

/** The display's string keypad with [text] as the value, [onTextChange] for edits, [onDone] for Done. */
@Composable
fun Screen2KeyboardString(
    modifier: Modifier = Modifier,
    text: String,
    maxLength: Int = -1,
    onTextChange: (String) -> Unit,
    onDone: () -> Unit,
) = Screen2KeyboardString(
    modifier = modifier,
    value = text,
    onChange = onTextChange,
    maxLength = maxLength,
    onDoneClick = onDone,
)
