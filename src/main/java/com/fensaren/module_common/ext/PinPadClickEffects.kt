package com.fensaren.module_common.ext

import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape

/**
 * clickWithEffect as the login PIN pad's keys call it: the key is filled with [pressedColor] (the
 * pad's key colour; its label turns that colour while pressed) and shows [containerColor] while
 * pressed; [onPressd] reports the press.
 */
fun Modifier.clickWithEffect(
    pressedColor: Color,
    containerColor: Color,
    shape: Shape,
    onPressd: (Boolean) -> Unit,
    onClick: () -> Unit,
): Modifier = clickWithEffect(
    backgroundColor = pressedColor,
    pressedColor = containerColor,
    shape = shape,
    onPressChanged = onPressd,
    onClick = onClick,
)

/**
 * clickWithEffect with the press listener named [onSelectedChange] (the quick-switch PIN pad). The
 * shape comes first only so that this overload's signature differs from the one above.
 */
fun Modifier.clickWithEffect(
    shape: Shape,
    backgroundColor: Color,
    pressedColor: Color,
    onSelectedChange: (Boolean) -> Unit,
    onClick: () -> Unit,
): Modifier = clickWithEffect(
    backgroundColor = backgroundColor,
    pressedColor = pressedColor,
    shape = shape,
    onPressChanged = onSelectedChange,
    onClick = onClick,
)
