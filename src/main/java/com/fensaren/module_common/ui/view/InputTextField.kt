package com.fensaren.module_common.ui.view

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.TextStyle
import theme.AppColors
import theme.AppTypography

/**
 * The kit's plain text field: the text, a hint shown while it is empty, and the keyboard settings.
 * The callers name the text value / textValue, the change listener onValueChange / onValueChanged /
 * onTextChange, the text style textStyle / style / inputStyle / inputTextStyle, the hint
 * placeholder / hint / hintText (title where that is all they give) and its style hintStyle /
 * placeholderStyle / hintTextStyle; where several are given the first listed wins.
 * containerSpace is drawn in the field's box over the text (e.g. a counter).
 */
@Composable
fun InputTextField(
    value: String? = null,
    onValueChange: ((String) -> Unit)? = null,
    modifier: Modifier = Modifier,
    textValue: String? = null,
    onValueChanged: ((String) -> Unit)? = null,
    onTextChange: ((String) -> Unit)? = null,
    textStyle: TextStyle? = null,
    style: TextStyle? = null,
    inputStyle: TextStyle? = null,
    inputTextStyle: TextStyle? = null,
    placeholder: Any? = null,
    hint: String? = null,
    hintText: String? = null,
    title: String? = null,
    hintStyle: TextStyle? = null,
    placeholderStyle: TextStyle? = null,
    hintTextStyle: TextStyle? = null,
    singleLine: Boolean? = null,
    isSingleLineInput: Boolean? = null,
    maxLines: Int? = null,
    enabled: Boolean = true,
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
    keyboardActions: KeyboardActions = KeyboardActions.Default,
    focusRequest: FocusRequester? = null,
    cursorBrush: Brush? = null,
    contentCenterAlignment: Boolean = false,
    shouldMonitorDone: Boolean = false,
    containerSpace: (@Composable () -> Unit)? = null,
) {
    val text = value ?: textValue ?: ""
    val change: (String) -> Unit = onValueChange ?: onValueChanged ?: onTextChange ?: {}
    val inputTextStyleValue = textStyle ?: style ?: inputStyle ?: inputTextStyle
        ?: AppTypography.body().copy(color = AppColors.textPrimary())
    val hintValue = (placeholder as? String) ?: hint ?: hintText ?: title ?: ""
    val hintStyleValue = hintStyle ?: placeholderStyle ?: hintTextStyle
        ?: inputTextStyleValue.copy(color = AppColors.textHint())
    val single = singleLine ?: isSingleLineInput ?: false
    val alignment = if (contentCenterAlignment) Alignment.Center else Alignment.CenterStart
    BasicTextField(
        value = text,
        onValueChange = change,
        modifier = if (focusRequest != null) modifier.focusRequester(focusRequest) else modifier,
        enabled = enabled,
        textStyle = inputTextStyleValue,
        keyboardOptions = keyboardOptions,
        keyboardActions = keyboardActions,
        singleLine = single,
        maxLines = if (single) 1 else maxLines ?: Int.MAX_VALUE,
        cursorBrush = cursorBrush ?: SolidColor(AppColors.cursorColor()),
        decorationBox = { inner ->
            Box(contentAlignment = alignment) {
                if (text.isEmpty() && hintValue.isNotEmpty()) {
                    Text(text = hintValue, style = hintStyleValue)
                }
                inner()
                containerSpace?.invoke()
            }
        }
    )
}

/** The field with only a style for its hint (hint = TextStyle), the hint text given as placeholder. */
@Composable
fun InputTextField(
    value: String,
    onValueChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    placeholder: String = "",
    inputTextStyle: TextStyle? = null,
    hint: TextStyle,
    containerSpace: (@Composable () -> Unit)? = null,
) {
    InputTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier,
        placeholder = placeholder,
        inputTextStyle = inputTextStyle,
        hintStyle = hint,
        containerSpace = containerSpace,
    )
}
