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
    shape = borderCorner ?: RectangleShape,
    onPressChanged = onPressStateChange ?: onPressedChange,
    onClick = onClick,
)

/** clickableNoIndication with the click first, as some callers pass it: clickableNoIndication({ … }). */
fun Modifier.clickableNoIndication(
    onClick: () -> Unit,
    enabled: Boolean = true,
): Modifier = clickableNoIndication(enabled = enabled, onClick = onClick)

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
