/*
 * Draws a colored, blurred shadow behind a composable using the platform Paint's shadow layer. The
 * shape itself is painted fully transparent, so only its shadow shows, offset and blurred as
 * given.
 */
package ui.shadow

import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.graphics.drawscope.drawIntoCanvas
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.core.graphics.ColorUtils

fun Modifier.drawColoredShadow(
    color: Color = Color.Black,
    alpha: Float = 0.25f,
    cornerRadius: Dp = 0.dp,
    blurRadius: Dp = 0.dp,
    offsetX: Dp = 0.dp,
    offsetY: Dp = 0.dp,
    circle: Boolean = true
) = drawBehind {
    val transparent = ColorUtils.setAlphaComponent(color.toArgb(), 0)
    // Alpha is scaled to 0–255 and truncated; for example, the default 0.25 gives (0.25 *
    // 255).toInt() = 63.
    val shadowColor = ColorUtils.setAlphaComponent(color.toArgb(), (alpha * 255).toInt())

    drawIntoCanvas { canvas ->
        val paint = Paint().apply { this.color = Color.Transparent }
        val frameworkPaint = paint.asFrameworkPaint()

        frameworkPaint.color = transparent

        frameworkPaint.setShadowLayer(
            blurRadius.toPx(),
            offsetX.toPx(),
            offsetY.toPx(),
            shadowColor
        )
        // When circle is true, which is the default, both radii are half the height, which makes a
        // pill shape. For example, a 40px-tall box gets 20px corners, and cornerRadius is ignored.
        canvas.drawRoundRect(
            left = 0f,
            top = 0f,
            right = size.width,
            bottom = size.height,
            radiusY = if (circle) (size.height / 2) else cornerRadius.toPx(),
            radiusX = if (circle) (size.height / 2) else cornerRadius.toPx(),
            paint = paint
        )
    }
}
