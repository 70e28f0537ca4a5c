/*
 * Draws a 3-by-4 PIN keypad as a Compose grid and routes each key press to one of three
 * caller-supplied callbacks. QuicklySwitchPinLoginKeyboardView lays out the labels and chooses,
 * for each key, its icon or text, its corner shape and the callback it fires.
 * QuicklySwitchPinLoginKeyboardItemView renders a single key and holds its own selected state. The
 * grid's divider-coloured background shows through the 1 dp gaps as lines between the white keys.
 * Only the four outer corner keys are rounded, matching the container's rounded border.
 */
package com.fensaren.module_login.ui.view

import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.foundation.shape.CornerSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.fensaren.module_common.R
import com.fensaren.module_common.ext.clickWithEffect
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography

/**
 * Digit keys pass their label string to onInput, so pressing "5" calls onInput("5"). The "clear"
 * key calls onClear and the "back" key calls onBack, leaving the editing behaviour to the caller.
 * The height parameter is applied to every key.
 */
@Composable
fun QuicklySwitchPinLoginKeyboardView(
    height: Dp = 70.dp,
    onInput: (String) -> Unit,
    onBack: () -> Unit,
    onClear: () -> Unit,
) {
    // 数字键盘布局
    val numberKey = listOf(
        "7", "8", "9",
        "4", "5", "6",
        "1", "2", "3",
        "clear", "0", "back"
    )

    // 按键间距
    val gap = 1.dp

    // 键盘容器
    Box(
        modifier = Modifier
            .border(
                width = 1.dp,
                color = AppColors2.divider(),
                shape = AppShapes.rounded()
            )
            .padding(gap),
        contentAlignment = Alignment.TopStart
    ) {
        // 使用LazyVerticalGrid实现3x4网格布局
        LazyVerticalGrid(
            columns = GridCells.Fixed(3),
            modifier = Modifier
                .background(AppColors2.divider(), shape = AppShapes.rounded()),
            verticalArrangement = Arrangement.spacedBy(gap),
            horizontalArrangement = Arrangement.spacedBy(gap),
            userScrollEnabled = false
        ) {
            // Items fill row by row in list order, so index 0 is the top-left key, index 2 the
            // top-right, index 9 the bottom-left ("clear") and index 11 the bottom-right ("back").
            itemsIndexed(numberKey) { index, item ->
                when (item) {
                    "clear" -> {
                        // This is the bottom-left corner key, so only bottomStart keeps its
                        // rounding.
                        QuicklySwitchPinLoginKeyboardItemView(
                            height = height,
                            iconRes = R.drawable.ic_quickly_login_pin_clear,
                            shape = AppShapes.rounded().copy(
                                topStart = CornerSize(0),
                                topEnd = CornerSize(0),
                                bottomEnd = CornerSize(0),
                            ),
                            onClick = { onClear() }
                        )
                    }

                    "back" -> {
                        // This is the bottom-right corner key, so only bottomEnd keeps its
                        // rounding.
                        QuicklySwitchPinLoginKeyboardItemView(
                            height = height,
                            iconRes = R.drawable.ic_quickly_login_pin_back,
                            shape = AppShapes.rounded().copy(
                                topStart = CornerSize(0),
                                topEnd = CornerSize(0),
                                bottomStart = CornerSize(0),
                            ),
                            onClick = { onBack() }
                        )
                    }

                    else -> {
                        // Inner digit keys get null here, which the item view replaces with
                        // RectangleShape, giving them square corners.
                        val roundShape: RoundedCornerShape? = when (index) {
                            // Index 0 is "7" at the top-left, so only topStart stays rounded.
                            0 -> AppShapes.rounded().copy(
                                topEnd = CornerSize(0),
                                bottomEnd = CornerSize(0),
                                bottomStart = CornerSize(0),
                            )

                            // Index 2 is "9" at the top-right, so only topEnd stays rounded.
                            2 -> AppShapes.rounded().copy(
                                topStart = CornerSize(0),
                                bottomEnd = CornerSize(0),
                                bottomStart = CornerSize(0),
                            )

                            else -> null
                        }

                        // The label itself is captured in the click lambda, so the callback
                        // receives the digit string rather than the grid index.
                        QuicklySwitchPinLoginKeyboardItemView(
                            text = item,
                            height = height,
                            shape = roundShape,
                            onClick = { onInput(item) }
                        )
                    }
                }
            }
        }
    }
}

/**
 * Renders one fixed-width key that shows either an icon or a text label, with the given corner
 * shape passed to clickWithEffect.
 */
@Composable
private fun QuicklySwitchPinLoginKeyboardItemView(
    height: Dp = 70.dp,
    text: String? = null,
    @DrawableRes iconRes: Int? = null,
    shape: RoundedCornerShape? = null,
    onClick: () -> Unit,
) {
    // Set through the onSelectedChange callback passed to clickWithEffect. Reading .value in the
    // label style makes the text recompose whenever it changes.
    var isSelected = remember { mutableStateOf(false) }
    // If no shape is given, the key uses square corners. Its background is white, and 0xFF6291FF
    // is passed as the pressed colour.
    Box(
        modifier = Modifier
            .width(106.dp)
            .height(height)
            .clickWithEffect(
                backgroundColor = Color.White,
                pressedColor = Color(0xFF6291FF),
                shape = shape ?: RectangleShape,
                onSelectedChange = {
                    isSelected.value = it
                },
                onClick = { onClick() }
            ),
        contentAlignment = Alignment.Center
    ) {
        // The icon takes precedence: when iconRes is set, text is ignored. When both are null, an
        // empty label is shown.
        if (iconRes == null) {
            Text(
                text ?: "",
                style = AppTypography.keyLabel().copy(
                    color = if (isSelected.value) {
                        // While the key is selected, the label turns white, which draws it on the
                        // blue pressed colour.
                        Color.White
                    } else {
                        AppColors2.textPrimary()
                    }
                ),
            )
        } else {
            // The icon has no content description and stays 32 dp whatever the key height.
            Image(
                painter = painterResource(iconRes),
                contentDescription = null,
                modifier = Modifier.size(32.dp)
            )
        }
    }

}
