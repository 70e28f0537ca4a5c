package ui.shadow

import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** drawColoredShadow with the blur named shadowRadius and the round-ends flag named spread. */
fun Modifier.drawColoredShadow(
    shadowRadius: Dp,
    color: Color = Color.Black,
    alpha: Float = 0.25f,
    cornerRadius: Dp = 0.dp,
    offsetX: Dp = 0.dp,
    offsetY: Dp = 0.dp,
    spread: Boolean = true,
): Modifier = drawColoredShadow(
    color = color,
    alpha = alpha,
    cornerRadius = cornerRadius,
    blurRadius = shadowRadius,
    offsetX = offsetX,
    offsetY = offsetY,
    circle = spread,
)
