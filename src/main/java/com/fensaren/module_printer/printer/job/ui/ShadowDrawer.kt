/*
 * Draws a shadow cast upward from the drawing area by painting a transparent rectangle that
 * carries a framework shadow layer.
 */
package com.fensaren.module_printer.printer.job.ui

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.drawIntoCanvas
import androidx.compose.ui.unit.dp

val ShadowDrawer: DrawScope.() -> Unit = {
    this.drawIntoCanvas { canvas ->
        val paint = Paint().apply {
            color = Color.Transparent
        }
        val frameworkPaint = paint.asFrameworkPaint()
        val shadowRadius = 4.dp.toPx()
        // The vertical offset equals the blur radius and is negated below, so at 4 dp the shadow
        // sits 4 dp above the area.
        val shadowDy = shadowRadius
        frameworkPaint.setShadowLayer(
            shadowRadius,
            0f,
            -shadowDy,
            // black at 25% alpha
            0x40000000
        )
        // The fill is transparent, so only the shadow shows.
        canvas.drawRect(0f, 0f, size.width, size.height, paint)
    }
}
