/*
 * A single text input row that the caller owns: the caller passes the current text in and receives
 * every edit through a callback, so nothing is stored here. Edits longer than the length limit are
 * cut before the callback runs. A hint shows over the empty field, and a typed/limit counter can
 * be shown. The Done key hides the soft keyboard and clears focus.
 */
package app.ui.button

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import theme.AppColors
import theme.AppShapes
import theme.AppTypography

/**
 * The field shows only `value`, so the caller must write what `onValueChange` delivers back into
 * `value`, or typing has no visible effect. When `maxLines` is 1 the field is single-line.
 */
@Composable
fun InputItem(
    imeAction: ImeAction = ImeAction.Default,
    keyboardType: KeyboardType = KeyboardType.Text,
    value: String,
    enabled: Boolean = true,
    hint: String = "",
    onValueChange: (String) -> Unit,
    height: Dp = 112.dp,
    contentPadding: PaddingValues = PaddingValues(start = 16.dp, top = 16.dp, end = 16.dp, bottom = 8.dp),
    maxLines: Int = 1,
    alignment: Alignment = Alignment.CenterStart,
    showCounter: Boolean = false,
    maxLength: Int = Int.MAX_VALUE
) {
    // The keyboard controller can be null, so the Done handler calls `hide()` only when one is
    // present.
    val keyboardController = LocalSoftwareKeyboardController.current
    val focusManager = LocalFocusManager.current

    Column(
        modifier = Modifier.fillMaxWidth()
    ) {
        // The edit callback is remembered under `maxLength` and `onValueChange`, so it is rebuilt
        // when either changes. Of the keyboard actions, only Done is handled. `decorationBox`
        // draws the background, padding, hint and counter around the editable text.
        BasicTextField(
            value = value,
            onValueChange = remember(maxLength, onValueChange) {
                { newText ->
                    // Input longer than maxLength is cut down to maxLength characters
                    if (newText.length > maxLength) {
                        // With `maxLength` 5, a pasted "abcdefg" reaches the caller as "abcde".
                        // With the default `Int.MAX_VALUE`, this branch is never taken.
                        onValueChange(newText.take(maxLength))
                    } else {
                        onValueChange(newText)
                    }
                }
            },
            modifier = Modifier.fillMaxWidth(),
            enabled = enabled,
            textStyle = AppTypography.body().copy(color = Color.White, lineHeight = 20.sp),
            singleLine = maxLines == 1,
            maxLines = maxLines,
            keyboardOptions = KeyboardOptions.Default.copy(
                keyboardType = keyboardType,
                imeAction = imeAction,
                capitalization = KeyboardCapitalization.Sentences,
                autoCorrect = true
            ),
            keyboardActions = KeyboardActions(onDone = {
                keyboardController?.hide()
                focusManager.clearFocus()
            }),
            visualTransformation = VisualTransformation.None,
            cursorBrush = SolidColor(Color.White),
            decorationBox = { innerTextField ->
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(height)
                        .background(AppColors.inputBackground(), AppShapes.inputShape())
                        .padding(contentPadding),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The box takes all the row's width and height inside the padding. The hint
                    // and the editable text are both placed by `alignment`, so they overlap at the
                    // same spot.
                    Box(modifier = Modifier
                        .weight(1f)
                        .fillMaxHeight(), contentAlignment = alignment) {
                        // The hint disappears as soon as `value` holds one character. It is drawn
                        // before the field, so the cursor and text draw on top of it.
                        if (hint.isNotEmpty() && value.isEmpty()) Text(
                            hint,
                            overflow = TextOverflow.Ellipsis,
                            style = AppTypography.body()
                                .copy(color = AppColors.textColor(), lineHeight = 20.sp)
                        )
                        // Compose requires the decoration box to call `innerTextField` exactly
                        // once, or editing breaks.
                        innerTextField()
                        // The counter sits at the bottom-right. For value "abc" with `maxLength`
                        // 10, it reads "3/10". Without a counter, an 8dp spacer is drawn instead.
                        if (showCounter) Text(
                            text = "${value.length}/${maxLength}",
                            modifier = Modifier
                                .align(Alignment.BottomEnd)
                                .padding(top = 8.dp),
                            style = AppTypography.caption().copy(color = AppColors.textColor(), lineHeight = 20.sp)
                        )
                        else Spacer(Modifier.height(8.dp))
                    }
                }
            }
        )
    }
}
