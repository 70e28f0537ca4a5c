package com.fensaren.module_common.ext

import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.semantics.Role
import theme.AppColors

/**
 * clickWithEffect under the names its callers use: the fill (solidColor / effectBackground), the
 * colour while pressed (rippleColor / effectTransparent), the corner shape (borderCorner) and the
 * press listener (onPressStateChange / onPressedChange). stopPropagation = false leaves out the
 * pressed colour. A call with only clickWithEffect's own names still goes to it.
 */
fun Modifier.clickWithEffect(
    enabled: Boolean = true,
    preventQuick: Boolean = false,
    solidColor: Color? = null,
    effectBackground: Color? = null,
    rippleColor: Color? = null,
    effectTransparent: Color? = null,
    stopPropagation: Boolean = true,
    borderCorner: Shape? = null,
    shape: Shape? = null,
    label: String? = null,
    onPressStateChange: ((Boolean) -> Unit)? = null,
    onPressedChange: ((Boolean) -> Unit)? = null,
    onClick: () -> Unit,
): Modifier = clickWithEffect(
    enabled = enabled,
    preventQuick = preventQuick,
    backgroundColor = solidColor ?: effectBackground,
    pressedColor = if (stopPropagation) {
        effectTransparent ?: rippleColor ?: AppColors.surfaceColor().copy(alpha = 0.05f)
    } else {
        Color.Transparent
    },
    shape = borderCorner ?: shape ?: RectangleShape,
    label = label,
    onPressChanged = onPressStateChange ?: onPressedChange,
    onClick = onClick,
)

/** clickableNoIndication with the click first, as some callers pass it: clickableNoIndication({ … }). */
fun Modifier.clickableNoIndication(
    onClick: () -> Unit,
): Modifier = clickableNoIndication(enabled = true, onClickLabel = null, onClick = onClick)

/** clickableNoIndication with the enabled flag and the click given by position: clickableNoIndication(enabled, onClick). */
fun Modifier.clickableNoIndication(
    enabled: Boolean,
    onClick: () -> Unit,
): Modifier = clickableNoIndication(enabled = enabled, onClickLabel = null, onClick = onClick)

/** clickableNoIndication with a tag naming the tap target (kept as its click label). */
fun Modifier.clickableNoIndication(
    tag: String,
    enabled: Boolean = true,
    role: Role? = null,
    onClick: () -> Unit,
): Modifier = clickableNoIndication(enabled = enabled, onClickLabel = tag, role = role, onClick = onClick)

/** clickableNoIndication with an id naming the tap target (kept as its click label). */
fun Modifier.clickableNoIndication(
    enabled: Boolean = true,
    id: String,
    role: Role? = null,
    onClick: () -> Unit,
): Modifier = clickableNoIndication(enabled = enabled, onClickLabel = id, role = role, onClick = onClick)

/**
 * combinedClickWithEffect under the names some callers use: enableRipple = false leaves out the
 * pressed colour; overlayColor is the colour while not pressed.
 */
fun Modifier.combinedClickWithEffect(
    key: Any,
    enabled: Boolean = true,
    enableRipple: Boolean = true,
    overlayColor: Color = Color.Transparent,
    onLongClick: (() -> Unit)? = null,
    onDoubleClick: (() -> Unit)? = null,
    onClick: () -> Unit,
): Modifier = combinedClickWithEffect(
    key = key,
    enabled = enabled,
    normalColor = overlayColor,
    pressedColor = if (enableRipple) AppColors.surfaceColor().copy(alpha = 0.05f) else overlayColor,
    onLongClick = onLongClick,
    onDoubleClick = onDoubleClick,
    onClick = onClick,
)
