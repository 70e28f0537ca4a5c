/*
 * Draws a controlled text field in a rounded, bordered box with a placeholder, an optional
 * character counter, a clear icon and an error line, all sized through getScaleValue. The caller
 * owns the text: value is shown as given, and each edit goes out through onValueChange, cut to
 * maxLength first. Focus events from the inner BasicTextField reach the wrapping Column. The
 * Column swaps the border and background colour states and, if a BringIntoViewRequester is given,
 * asks for a scroll after a short delay. The Done key hides the keyboard and clears focus, which
 * sends the unfocused event that restores the resting colours.
 */
package app.register

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.onFocusEvent
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.fensaren.hardware.screen2.getScaleValue
import com.fensaren.module_common.R
import com.fensaren.module_common.ext.clickWithDimEffect

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import theme.AppColors

/**
 * 輸入框組件
 * @param modifier 輸入框外框修飾符
 * @param imeAction 鍵盤動作
 * @param keyboardType 鍵盤類型
 * @param value 輸入框值
 * @param onValueChange 輸入框值改變事件
 * @param placeholder 占位文字
 * @param showClear 是否顯示清空按鈕
 * @param enabled 是否啟用
 * @param errorText 錯誤文字
 * @param showSupporting 是否顯示錯誤提示
 * @param height 輸入框高度
 * @param startPadding 起始內邊距
 * @param endPadding 結尾內邊距
 * @param verticalPadding 垂直內邊距
 * @param borderColor 邊框顏色
 * @param activeColor 啟用時背景顏色
 * @param inactiveColor 禁用時背景顏色
 * @param textStyle 文字樣式
 * @param placeholderStyle 占位文字樣式
 * @param maxLines 最大行數
 * @param alignment 內容對齊方式
 * @param showCounter 是否顯示字數統計
 * @param maxLength 最大字數
 * @param bringIntoViewRequester 滾動到可視區域請求器
 * @param onClear 清空按鈕點擊事件
 */
@OptIn(ExperimentalComposeUiApi::class, ExperimentalFoundationApi::class)
@Composable
fun Screen2InputItem(
    modifier: Modifier = Modifier,
    imeAction: ImeAction = ImeAction.Default,
    keyboardType: KeyboardType = KeyboardType.Text,
    value: String,
    onValueChange: ((String) -> Unit)? = null,
    placeholder: String = "",
    showClear: Boolean = false,
    enabled: Boolean = true,
    errorText: String? = null,
    showSupporting: Boolean = true,
    height: Dp = getScaleValue(60).dp,   // 输入框高度
    startPadding: Dp = getScaleValue(16).dp,    // 起始间距
    endPadding: Dp = getScaleValue(16).dp,      // 结尾间距
    verticalPadding: Dp = getScaleValue(16).dp, // 内部垂直间距
    borderColor: Color = AppColors.inputDefault(),
    activeColor: Color = AppColors.inputDefault(),
    inactiveColor: Color = AppColors.inputDisabled(),
    textStyle: TextStyle = TextStyle(
        color = AppColors.inputText(),
        fontSize = getScaleValue(24).sp,
        fontWeight = FontWeight.W500,
        textAlign = TextAlign.Center
    ),
    placeholderStyle: TextStyle = TextStyle(
        color = AppColors.placeholderText(),
        fontSize = getScaleValue(18).sp,
        fontWeight = FontWeight.W500
    ),
    maxLines: Int = 1, // 最大行数
    alignment: Alignment = Alignment.Center, // 内容对齐
    showCounter: Boolean = false, // 显示字符计数
    maxLength: Int = Int.MAX_VALUE, // 最大字符数
    bringIntoViewRequester: BringIntoViewRequester? = null,
    onClear: () -> Unit = {}
) {
    // Remembered with no key, so a new borderColor argument shows only when the field next loses
    // focus, when the unfocused branch writes the current borderColor back.
    val borderColorState = remember { mutableStateOf(borderColor) }
    // Seeded from enabled, and seeded again whenever enabled changes, picking between activeColor
    // and inactiveColor here.
    val backgroundColorState = remember(enabled) { mutableStateOf(if (enabled) activeColor else inactiveColor) }
    // This scope is bound to the composition, so the delayed scroll launched in it is cancelled if
    // the item leaves composition before the 250 ms pass.
    val scope = rememberCoroutineScope()
    // Can be null, hence the safe call on hide in onDone.
    val keyboardController = LocalSoftwareKeyboardController.current
    val focusManager = LocalFocusManager.current

    // onFocusEvent sits on this Column and sees the focus state of the text field inside it, so
    // the focus styling needs no state from the caller.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .onFocusEvent { focusState ->
                if (!enabled) return@onFocusEvent

                // Disabled fields returned just above, so a disabled field keeps inactiveColor
                // whatever focus events arrive.
                if (focusState.isFocused) {
                    // The delay runs in a coroutine so it does not hold up the handler; the
                    // colours below change at once, before the scroll happens.
                    scope.launch {
                        // Scroll when this field is focused
                        delay(250)
                        // Does nothing when no requester was passed.
                        bringIntoViewRequester?.bringIntoView()
                    }
                    // The accent border shows only while errorText is null or empty, because the
                    // Row's border picks the error colour first.
                    borderColorState.value = AppColors.accent()
                    backgroundColorState.value = Color.White
                } else {
                    // Reset colors when field is not focused
                    borderColorState.value = borderColor
                    // Restores activeColor, not inactiveColor; this branch is reached only when
                    // enabled is true.
                    backgroundColorState.value = activeColor
                }
            },
        verticalArrangement = Arrangement.spacedBy(getScaleValue(12).dp)
    ) {
        // 輸入框
        BasicTextField(
            value = value,
            onValueChange = {
                if (it.length > maxLength) {
                    // Cuts any longer result, typed or pasted, to its first maxLength characters:
                    // with maxLength 5, "abcdefg" is passed on as "abcde". With onValueChange
                    // null, no edit is reported and the field keeps showing value unchanged.
                    onValueChange?.invoke(it.substring(0, maxLength))
                } else {
                    // A result whose length equals maxLength counts as within the limit and is
                    // passed on whole.
                    onValueChange?.invoke(it)
                }
            },
            modifier = Modifier
                .fillMaxWidth(),
            enabled = enabled,
            textStyle = textStyle,
            keyboardOptions = KeyboardOptions(
                capitalization = KeyboardCapitalization.Sentences,
                autoCorrect = true,
                keyboardType = keyboardType,
                imeAction = imeAction
            ),
            keyboardActions = KeyboardActions(
                onDone = {
                    // 隐藏软键盘
                    keyboardController?.hide()

                    // 清除当前焦点
                    focusManager.clearFocus()
                }
            ),
            singleLine = maxLines == 1,
            maxLines = maxLines,
            visualTransformation = VisualTransformation.None,
            cursorBrush = SolidColor(AppColors.accent()),
            decorationBox = { innerTextField ->
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                ) {
                    // The caller's modifier applies to this Row rather than the outer Column, so
                    // modifiers passed in act on the visible box. The background is drawn inside
                    // the clipped rounded shape and the 1 dp border is drawn over it. The padding
                    // comes after the border, so it insets the content from the edge: 16 scaled dp
                    // on every side with the defaults.
                    Row(
                        modifier = modifier
                            .fillMaxWidth()
                            .height(height)
                            .clip(RoundedCornerShape(getScaleValue(8).dp))
                            .background(backgroundColorState.value)
                            .border(
                                width = (1.0f).dp,
                                color = if (errorText.isNullOrEmpty()) borderColorState.value else AppColors.error(),
                                shape = RoundedCornerShape(getScaleValue(8).dp)
                            )
                            .padding(start = startPadding)
                            .padding(end = endPadding)
                            .padding(vertical = verticalPadding),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // weight(1f) gives this Box all the width left after the clear icon. The
                        // placeholder, inner text field and counter are layered in it, and each
                        // later one is drawn over the earlier ones.
                        Box(
                            modifier = Modifier
                                .weight(1f)
                                .fillMaxHeight(),
                            contentAlignment = alignment
                        ) {
                            // 占位文字
                            if (placeholder.isNotEmpty() && value.isEmpty()) {
                                // Shown only while value is empty, beneath the inner text field.
                                // It wraps to at most two lines with an ellipsis, even when the
                                // field itself is single line.
                                Text(
                                    text = placeholder,
                                    style = placeholderStyle,
                                    overflow = TextOverflow.Ellipsis,
                                    maxLines = 2
                                )
                            }

                            // 实际输入框
                            innerTextField()

                            // 字符计数器
                            if (showCounter) {
                                // Shows the current length against maxLength: with maxLength 20
                                // and five characters typed it reads "5/20". With the default, the
                                // second number is Int.MAX_VALUE.
                                Text(
                                    text = "${value.length}/$maxLength",
                                    modifier = Modifier.align(Alignment.BottomEnd),
                                    style = TextStyle(
                                        color = AppColors.counterText(),
                                        fontSize = getScaleValue(10).sp,
                                        fontWeight = FontWeight.W400
                                    )
                                )
                            }
                        }

                        // 清除按钮
                        if (value.isNotEmpty() && showClear && enabled) {
                            // Appears only when there is text, showClear is true and the field is
                            // enabled. Clicking only calls onClear; the text changes only if the
                            // caller then updates value.
                            Image(
                                painter = painterResource(R.drawable.ic_clear),
                                contentDescription = null,
                                modifier = Modifier
                                    .size(getScaleValue(16).dp)
                                    .clickWithDimEffect { onClear() }
                            )
                        }
                    }

                    // 錯誤提示
                    if (showSupporting && !errorText.isNullOrEmpty()) {
                        // Pinned to the bottom start of the Box, which is as tall as the Row, then
                        // moved 18 scaled dp down. Offset does not change the measured size, so
                        // the error line draws below the box without taking layout space. It needs
                        // showSupporting, while the red border appears for any non-empty errorText
                        // either way.
                        Text(
                            text = errorText,
                            modifier = Modifier
                                .align(Alignment.BottomStart)
                                .offset(0.dp, getScaleValue(18).dp),
                            style = TextStyle(
                                color = AppColors.error(),
                                fontSize = getScaleValue(12).sp,
                                fontWeight = FontWeight.W400
                            )
                        )
                    }
                }
            },
        )
    }
}
