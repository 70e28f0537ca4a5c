/*
 * Renders a single text input field with a placeholder, an optional character counter and an
 * optional clear icon, and changes its border and background as focus changes. The caller owns the
 * text: each edit goes through the length cap and then to onValueChange, and the field shows
 * whatever value it is given back. When the column gains focus, a coroutine waits briefly and then
 * asks the supplied BringIntoViewRequester to scroll the field into view. The keyboard Done action
 * hides the keyboard and clears focus before calling onDone, which also sends the field back to
 * its unfocused colors.
 */
package com.fensaren.module_common.ui.view

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.onFocusEvent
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
import androidx.compose.ui.res.painterResource
import com.fensaren.module_common.R
import com.fensaren.module_common.ext.clickableNoIndication
import theme.AppColors
import theme.AppShape
import theme.AppFont
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * bringIntoViewRequester has no default, so every caller must create one and attach it to an
 * ancestor that can scroll.
 */
@OptIn(androidx.compose.foundation.ExperimentalFoundationApi::class)
@Composable
fun CommonInputItemView(
    imeAction: ImeAction = ImeAction.Default,
    keyboardType: KeyboardType = KeyboardType.Text,
    value: String,
    onValueChange: (String) -> Unit,
    onDone: (() -> Unit)? = null,
    label: String = "",
    showClearIcon: Boolean = true,
    enabled: Boolean = true,
    errorMessage: String? = null,
    height: Dp = 32.dp,
    contentPadding: Dp = 12.dp,
    spacing: Dp = 2.dp,
    maxLines: Int = 1,
    contentAlignment: Alignment = Alignment.CenterStart,
    showCounter: Boolean = false,        // 是否显示字数统计
    maxLength: Int = Int.MAX_VALUE,  // 最大长度
    bringIntoViewRequester: BringIntoViewRequester,
    onFocusChanged: ((isFocused: Boolean) -> Unit)? = null,
    onClear: () -> Unit = {},
) {
    // 动态背景色
    var borderColor by remember { mutableStateOf(AppColors.inputBorder()) }
    // remember has no key, so this initial color is computed from enabled only once; after that,
    // only the focus handler below changes it.
    var containerColor by remember { mutableStateOf(if (enabled) AppColors.inputBackground() else AppColors.disabledBackground()) }
    
    // This scope is tied to the composition, so a pending scroll is cancelled if the field leaves
    // the screen during the delay.
    val scope = rememberCoroutineScope()
    val softwareKeyboardController = LocalSoftwareKeyboardController.current
    val focusManager = LocalFocusManager.current

    // The focus listener sits on the Column, so it reacts to focus reaching the inner
    // BasicTextField.
    Column(
        Modifier
            .fillMaxWidth()
            .onFocusEvent { focusState ->
                if (enabled) {
                    // Focus events are ignored entirely while the field is disabled, so its colors
                    // stay as they were first set and onFocusChanged is never called.
                    if (focusState.isFocused) {
                        scope.launch {
                            // The request to scroll into view runs 250 ms after focus is gained,
                            // not at once.
                            delay(250)
                            bringIntoViewRequester.bringIntoView()
                        }
                        // This accent border shows only while errorMessage is empty, because the
                        // decoration box gives the error color priority.
                        borderColor = AppColors.accent()
                        containerColor = Color.Transparent
                    } else {
                        borderColor = AppColors.inputBorder()
                        containerColor = AppColors.inputBackground()
                    }
                    // This is called on every focus event while enabled, which can repeat the same
                    // state, not only on real changes.
                    onFocusChanged?.invoke(focusState.isFocused)
                }
            },
        verticalArrangement = Arrangement.spacedBy( 12.dp)
    ) {
        BasicTextField(
            value = value,
            onValueChange = {
                if (it.length > maxLength) {
                    // Over-long input, such as a paste, is cut rather than rejected. For example,
                    // with maxLength 5 the input "abcdefg" is passed on as "abcde".
                    onValueChange(it.substring(0, maxLength))
                } else {
                    onValueChange(it)
                }
            },
            modifier = Modifier.fillMaxWidth(),
            enabled = enabled,
            readOnly = false,
            textStyle = AppFont.input().copy(color = AppColors.textPrimary()),
            keyboardOptions = KeyboardOptions(
                capitalization = KeyboardCapitalization.Sentences,
                autoCorrect = true,
                keyboardType = keyboardType,
                imeAction = imeAction
            ),
            keyboardActions = KeyboardActions(
                onDone = {
                    softwareKeyboardController?.hide()
                    focusManager.clearFocus()
                    onDone?.invoke()
                }
            ),
            singleLine = maxLines == 1,
            maxLines = maxLines,
            visualTransformation = VisualTransformation.None,
            cursorBrush = SolidColor(AppColors.accent()),
            decorationBox = { innerTextField ->
                Row(
                    Modifier
                        .fillMaxWidth()
                        .height(height)
                        .clip(AppShape.inputShape())
                        .background(containerColor)
                        .border(
                            1.dp,
                            if (!errorMessage.isNullOrEmpty()) AppColors.error() else borderColor,
                            AppShape.inputShape()
                        )
                        .padding(start = 12.dp)
                        .padding(end = contentPadding)
                        .padding(vertical = spacing),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The placeholder, the text and the counter are stacked in this one Box, which
                    // takes all the row width left after the clear icon.
                    Box(
                        Modifier
                            .weight(1f)
                            .fillMaxHeight(),
                        contentAlignment = contentAlignment
                    ) {
                        // The label acts as a placeholder and disappears once value has any
                        // character, even a single space.
                        if (label.isNotEmpty() && value.isEmpty()) {
                            Text(
                                text = label,
                                style = AppFont.body().copy(color = AppColors.textHint()),
                                maxLines = 2,
                                overflow = TextOverflow.Ellipsis,
                            )
                        }
                        innerTextField()

                        // With the default maxLength the counter reads, for example,
                        // "3/2147483647".
                        if (showCounter) {
                            Text(
                                text = "${value.length}/$maxLength",
                                modifier = Modifier.align(Alignment.BottomEnd),
                                style = AppFont.caption().copy(AppColors.textSecondary())
                            )
                        }
                    }

                    // The icon appears only when there is text to clear, the caller allows it and
                    // the field is enabled.
                    if (value.isNotEmpty() && showClearIcon && enabled) {
                        Image(
                            painter = painterResource(id = R.drawable.ic_clear),
                            contentDescription = null,
                            modifier = Modifier
                                .size(16.dp)
                                .clickableNoIndication {
                                    // This only notifies the caller. The text is not emptied here,
                                    // so the caller must reset value itself, for example by also
                                    // passing an empty string back.
                                    onClear()
                                })
                    }
                }
            },
        )
    }
}
