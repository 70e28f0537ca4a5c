/*
 * Draws a numeric PIN keypad as a fixed three-column grid of twelve keys, digits laid out 7-8-9
 * down to 1-2-3, with clear, 0 and back on the bottom row. PinLoginKeyboardView builds the grid
 * and gives each cell a PinLoginKeyboardItemView, passing a corner shape that depends on the
 * cell's index. Each key reports taps through one of three callbacks: onInput with the digit,
 * onClear or onBack. Each item tracks its own pressed state to recolor its label.
 */
package com.fensaren.module_login.ui.view

import androidx.annotation.DrawableRes
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.CornerSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.fensaren.module_common.ext.clickWithEffect
import com.fensaren.module_login.R
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography

@Composable
fun PinLoginKeyboardItemView(
    text: String? = null,
    @DrawableRes iconRes: Int? = null,
    shape: RoundedCornerShape? = null,
    onClick: () -> Unit
) {

    // Set only through the onPressd callback of clickWithEffect, and read only for the Text color,
    // so icon keys look the same pressed or not.
    var isPressed by remember { mutableStateOf(false) }

    val pressedColor = Color.White

    // With no shape given, the key falls back to square corners, which is what every non-corner
    // cell of the grid gets.
    val containerShape: Shape = (shape ?: RectangleShape)

    Box(
        modifier = Modifier
            .width(100.dp)
            .height(46.dp)
            .clickWithEffect(
                pressedColor = pressedColor,
                containerColor = Color(0xFF6291FF),
                shape = containerShape,
                onPressd = {
                    isPressed = it
                }
            ) {
                onClick()
            },
        contentAlignment = Alignment.Center
    ) {
        // The icon takes priority: when iconRes is non-null, text is ignored. The Text branch runs
        // only when iconRes is null, and it shows an empty label if text is also null.
        iconRes?.let {
            Image(
                painter = painterResource(id = it),
                contentDescription = null,
                modifier = Modifier
                    .size(36.dp)
            )
        } ?: Text(
            text = text ?: "",
            style = AppTypography.textStyle().let {
                it.copy(
                    color = if (isPressed) {
                        Color.White
                    } else {
                        AppColors2.textPrimary()
                    }
                )
            }
        )
    }
}

@Composable
fun PinLoginKeyboardView(
    onInput: (String) -> Unit,
    onBack: () -> Unit,
    onClear: () -> Unit
) {

    // Order matters because the corner shapes are chosen by index. With three columns, indices 0,
    // 2, 9 and 11 are the four outer corners, so reordering this list moves the rounding onto the
    // wrong keys.
    val keys = listOf(
        "7", "8", "9",
        "4", "5", "6",
        "1", "2", "3",
        "clear", "0", "back"
    )

    // The 1dp padding keeps the grid inside the rounded border line instead of drawing over it.
    Box(
        modifier = Modifier
            .border(1.dp, AppColors2.lineColor(), AppShapes.roundedShape())
            .padding(1.dp),
        contentAlignment = Alignment.TopStart
    ) {
        // The grid background is the line color, and the cells have 1dp gaps between them. That
        // background shows through the gaps as divider lines. Scrolling is off because all twelve
        // keys always fit.
        LazyVerticalGrid(
            columns = GridCells.Fixed(3),
            modifier = Modifier
                .background(AppColors2.lineColor(), AppShapes.roundedShape()),
            verticalArrangement = Arrangement.spacedBy(1.dp),
            horizontalArrangement = Arrangement.spacedBy(1.dp),
            userScrollEnabled = false
        ) {
            items(
                count = keys.size,
                contentType = { index: Int ->
                    null
                }
            ) { index ->

                val key = keys[index]

                /**
                 * 判断圆角
                 */
                val cornerShape: RoundedCornerShape? = when (index) {
                    // Index 0 is the top-left key "7", so only its topStart corner stays rounded,
                    // matching the outer border.
                    0 -> AppShapes.roundedShape().copy(
                        topEnd = CornerSize(0),
                        bottomEnd = CornerSize(0),
                        bottomStart = CornerSize(0)
                    )

                    // Index 2 is the top-right key "9", so only its topEnd corner stays rounded.
                    2 -> AppShapes.roundedShape().copy(
                        topStart = CornerSize(0),
                        bottomEnd = CornerSize(0),
                        bottomStart = CornerSize(0)
                    )

                    // Index 9 is the bottom-left "clear" key, so only its bottomStart corner stays
                    // rounded.
                    9 -> AppShapes.roundedShape().copy(
                        topStart = CornerSize(0),
                        topEnd = CornerSize(0),
                        bottomEnd = CornerSize(0)
                    )

                    // Index 11 is the bottom-right "back" key, so only its bottomEnd corner stays
                    // rounded.
                    11 -> AppShapes.roundedShape().copy(
                        topStart = CornerSize(0),
                        topEnd = CornerSize(0),
                        bottomStart = CornerSize(0)
                    )

                    else -> {
                        null
                    }
                }

                // The "clear" and "back" labels are matched as strings first. Every other key is
                // passed to onInput as its own text, so tapping "5" calls onInput("5").
                when (key) {
                    "clear" -> {
                        PinLoginKeyboardItemView(
                            text = null,
                            iconRes = R.drawable.ic_login_pin_clear,
                            shape = cornerShape
                        ) {
                            onClear()
                        }
                    }

                    "back" -> {
                        PinLoginKeyboardItemView(
                            text = null,
                            iconRes = R.drawable.ic_login_pin_back,
                            shape = cornerShape
                        ) {
                            onBack()
                        }


                    }

                    else -> {
                        PinLoginKeyboardItemView(
                            text = key,
                            iconRes = null,
                            shape = cornerShape

                        ) {
                            onInput(key)
                        }
                    }
                }
            }
        }

    }
}
