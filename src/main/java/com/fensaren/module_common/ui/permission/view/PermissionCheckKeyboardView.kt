/*
 * Draws a PIN-entry keypad as a 3-column Compose grid of twelve keys and sends each press back
 * through callbacks. PermissionCheckKeyboardView lays out the keys and chooses, by label, which
 * key composable to use and which corners to round. The two key composables only draw a key and
 * report clicks. The caller keeps the entered digits: the keypad reads only the size of
 * inputPinCodeList and reports presses through onInput, onClear and onConfirm.
 */
package com.fensaren.module_common.ui.permission.view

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
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

import com.fensaren.module_common.R
import com.fensaren.module_common.ext.clickWithEffect

import theme.AppColors
import theme.AppShapes
import theme.AppTypography

/**
 * Key that can be disabled. While enable is false it uses disabledBackgroundColor instead of
 * backgroundColor, and the flag is passed to clickWithEffect as enabled.
 */
@Composable
fun ConfirmKeyboardItemView(
    text: String? = null,
    icon: Int? = null,
    shape: RoundedCornerShape?=null,
    backgroundColor: Color = Color.White,
    rippleColor: Color = Color(0xFF6291FF),
    disabledBackgroundColor: Color = AppColors.primaryDisabled,
    textColor: Color = AppColors.textPrimary,
    solidColor: Color = Color.White,
    enable: Boolean = true,
    onClick: () -> Unit = {},
) {
    // Set through clickWithEffect's onPressedChange callback. While it is true, the label is drawn
    // in solidColor instead of textColor.
    val isPressed = remember { mutableStateOf(false) }

    // Fixed 100×50 dp key. A null shape falls back to RectangleShape, so only keys given a shape
    // get rounded corners.
    Box(
        modifier = Modifier
            .width(100.dp)
            .height(50.dp)
            .clickWithEffect(
                enabled = enable,
                solidColor = if (enable) backgroundColor else disabledBackgroundColor,
                rippleColor = rippleColor,
                shape = shape ?: RectangleShape,
                onPressedChange = { isPressed.value = it }
            ) { onClick() },
        contentAlignment = Alignment.Center
    ) {
        // When icon is set, text is ignored and a 32 dp image is drawn instead, and the image does
        // not react to isPressed.
        if (icon == null) {
            Text(
                text = text ?: "",
                style = AppTypography.body.copy(
                    color = if (isPressed.value) solidColor else textColor
                )
            )
        } else {
            Image(
                painter = painterResource(id = icon),
                contentDescription = null,
                modifier = Modifier
                    .size(32.dp)
            )
        }
    }
}

/**
 * Same layout as ConfirmKeyboardItemView, but it passes no enabled flag and no disabled colour to
 * clickWithEffect.
 */
@Composable
fun PeopleDiningNumberKeyboardItemView(
    text: String? = null,
    icon: Int? = null,
    shape: RoundedCornerShape?=null,
    backgroundColor: Color = Color.White,
    rippleColor: Color = Color(0xFF6291FF),
    textColor: Color = AppColors.textPrimary,
    solidColor: Color = Color.White,
    onClick: () -> Unit = {},
) {
    // 1. 這篇記錄當前是否處於按下的狀態
    val isPressed = remember { mutableStateOf(false) }

    Box(
        modifier = Modifier
            .width(100.dp)
            .height(50.dp)
            .clickWithEffect(
                solidColor = backgroundColor,
                rippleColor = rippleColor,
                shape = shape ?: RectangleShape,
                onPressedChange = { isPressed.value = it }
            ) { onClick() },
        contentAlignment = Alignment.Center
    ) {
        if (icon == null) {
            Text(
                text = text ?: "",
                style = AppTypography.body.copy(
                    color = if (isPressed.value) solidColor else textColor
                )
            )
        } else {
            Image(
                painter = painterResource(id = icon),
                contentDescription = null,
                modifier = Modifier
                    .size(32.dp)
            )
        }
    }
}

/**
 * Never changes inputPinCodeList and only reads its size. Because the list is snapshot state,
 * adding or removing entries recomposes the grid and re-evaluates whether confirm is enabled.
 */
@Composable
fun PermissionCheckKeyboardView(
    inputPinCodeList: SnapshotStateList<String>,
    onInput: (String) -> Unit,
    onConfirm: () -> Unit,
    onClear: () -> Unit
) {
    // With 3 fixed columns the twelve labels form four rows, so "clear" sits at index 9 (bottom
    // left) and "confirm" at index 11 (bottom right). The when below matches these words to pick
    // the special keys.
    val items = listOf(
        "7", "8", "9",
        "4", "5", "6",
        "1", "2", "3",
        "clear", "0", "confirm"
    )
    // The 1 dp border and padding frame the grid. The grid's surface background shows through the
    // 1 dp spacing between keys as divider lines.
    Box(
        modifier = Modifier
            .border(1.dp, AppColors.surface, AppShapes.rounded)
            .padding(1.dp),
        contentAlignment = Alignment.TopStart
    ) {
        LazyVerticalGrid(
            columns = GridCells.Fixed(3),
            modifier = Modifier
                .background(AppColors.surface, AppShapes.rounded),
            verticalArrangement = Arrangement.spacedBy(1.dp),
            horizontalArrangement = Arrangement.spacedBy(1.dp),
            userScrollEnabled = false
        ) {
            itemsIndexed(items) { index, item ->
                when (item) {
                    "confirm" -> {
                        // Enabled from four entries upward: with 3 entries it is drawn in
                        // AppColors.primaryDisabled, and with 4 or more it uses AppColors.primary.
                        // Only bottomEnd keeps its rounding, matching the container's bottom-right
                        // corner.
                        ConfirmKeyboardItemView(
                            text = item,
                            shape = AppShapes.rounded.copy(
                                topStart = CornerSize(0),
                                topEnd = CornerSize(0),
                                bottomStart = CornerSize(0)
                            ),
                            onClick = {
                                onConfirm()
                            },
                            enable = inputPinCodeList.size >= 4,
                            backgroundColor = AppColors.primary,
                            rippleColor = AppColors.primary,
                            solidColor = Color.White,
                            textColor = Color.White
                        )
                    }

                    "clear" -> {
                        // Shows the clear icon instead of text and keeps only the bottom-left
                        // corner rounded.
                        PeopleDiningNumberKeyboardItemView(
                            icon = R.drawable.ic_keyboard_clear,
                            shape = AppShapes.rounded.copy(
                                topStart = CornerSize(0),
                                topEnd = CornerSize(0),
                                bottomEnd = CornerSize(0)
                            ),
                            onClick = {
                                onClear()
                            },
                        )
                    }

                    else -> {
                        // Each digit key passes its own label, so tapping "5" calls onInput("5").
                        PeopleDiningNumberKeyboardItemView(
                            text = item,
                            shape = when (index) {
                                // Index 0 ("7") is the top-left key, so only topStart keeps its
                                // rounding.
                                0 -> AppShapes.rounded.copy(
                                    topEnd = CornerSize(0),
                                    bottomEnd = CornerSize(0),
                                    bottomStart = CornerSize(0)
                                )

                                // Index 2 ("9") is the top-right key, so only topEnd stays
                                // rounded; the other digits get null and stay square.
                                2 -> AppShapes.rounded.copy(
                                    topStart = CornerSize(0),
                                    bottomEnd = CornerSize(0),
                                    bottomStart = CornerSize(0)
                                )

                                else -> null
                            },
                            onClick = {
                                onInput(item)
                            },
                        )
                    }
                }
            }
        }
    }
}
