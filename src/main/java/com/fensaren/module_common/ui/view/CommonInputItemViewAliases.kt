/*
 * Maps the parameter names some callers use onto CommonInputItemView. The first overload renames
 * placeholder to label, folds editable into enabled, and runs onClick when the field gains focus.
 * The second reads a MutableState<String> and passes its text on to the first, so both end in the
 * same field.
 */
package com.fensaren.module_common.ui.view

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * CommonInputItemView under the names some callers use: placeholder (the hint shown while empty,
 * the field's label), editable (enabled) and onClick (called when the field takes focus).
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun CommonInputItemView(
    imeAction: ImeAction = ImeAction.Default,
    keyboardType: KeyboardType = KeyboardType.Text,
    value: String,
    onValueChange: (String) -> Unit,
    onDone: (() -> Unit)? = null,
    placeholder: String = "",
    onClick: (() -> Unit)? = null,
    editable: Boolean = true,
    showClearIcon: Boolean = true,
    enabled: Boolean = true,
    errorMessage: String? = null,
    height: Dp = 32.dp,
    contentPadding: Dp = 12.dp,
    spacing: Dp = 2.dp,
    maxLines: Int = 1,
    contentAlignment: Alignment = Alignment.CenterStart,
    showCounter: Boolean = false,
    maxLength: Int = Int.MAX_VALUE,
    bringIntoViewRequester: BringIntoViewRequester,
    onFocusChanged: ((isFocused: Boolean) -> Unit)? = null,
    onClear: () -> Unit = {},
) {
    // The named argument label is not a parameter of this overload, so the call goes to another
    // CommonInputItemView rather than back here. editable can only narrow enabled: editable =
    // false with enabled = true gives a disabled field. When onClick and onFocusChanged are both
    // null, no focus listener is passed at all.
    CommonInputItemView(
        imeAction = imeAction,
        keyboardType = keyboardType,
        value = value,
        onValueChange = onValueChange,
        onDone = onDone,
        label = placeholder,
        showClearIcon = showClearIcon,
        enabled = enabled && editable,
        errorMessage = errorMessage,
        height = height,
        contentPadding = contentPadding,
        spacing = spacing,
        maxLines = maxLines,
        contentAlignment = contentAlignment,
        showCounter = showCounter,
        maxLength = maxLength,
        bringIntoViewRequester = bringIntoViewRequester,
        onFocusChanged = if (onClick == null && onFocusChanged == null) null else { focused ->
            if (focused) onClick?.invoke()
            // onFocusChanged gets every focus change, and on a gain it runs after onClick.
            // Focusing and then leaving the field gives onClick, then onFocusChanged(true), then
            // onFocusChanged(false).
            onFocusChanged?.invoke(focused)
        },
        onClear = onClear,
    )
}

/** The same field over a text state: it shows the state's text. */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun CommonInputItemView(
    imeAction: ImeAction = ImeAction.Default,
    keyboardType: KeyboardType = KeyboardType.Text,
    value: MutableState<String>,
    onValueChange: (String) -> Unit,
    onDone: (() -> Unit)? = null,
    placeholder: String = "",
    onClick: (() -> Unit)? = null,
    editable: Boolean = true,
    enabled: Boolean = true,
    maxLength: Int = Int.MAX_VALUE,
    bringIntoViewRequester: BringIntoViewRequester,
    onFocusChanged: ((isFocused: Boolean) -> Unit)? = null,
    onClear: () -> Unit = {},
) {
    // The state is only read here, never written: typed text goes to onValueChange, so the field
    // changes only if the caller writes the state there. The omitted parameters take the first
    // overload's defaults: height 32.dp, one line, the clear icon shown and no error message.
    CommonInputItemView(
        imeAction = imeAction,
        keyboardType = keyboardType,
        value = value.value,
        onValueChange = onValueChange,
        onDone = onDone,
        placeholder = placeholder,
        onClick = onClick,
        editable = editable,
        enabled = enabled,
        maxLength = maxLength,
        bringIntoViewRequester = bringIntoViewRequester,
        onFocusChanged = onFocusChanged,
        onClear = onClear,
    )
}
