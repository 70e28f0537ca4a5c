/*
 * Draws divider lines on a Compose Canvas: a horizontal dashed line, vertical dashed and solid
 * lines, and a vertical line built from explicit dash segments. Each composable sizes its canvas,
 * then strokes one line through the canvas centre, converting its Dp width to pixels inside the
 * draw scope. Colours default to theme functions, except DashedVerticalLine, which defaults to
 * black.
 */
package com.fensaren.module_common.ui.view

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import theme.dividerColor
import theme.solidDividerColor

/**
 * 示例用法
 * // 默认参数示例
CommonDashDivider()
 */
@Composable
fun CommonDashDivider(
    modifier: Modifier = Modifier,// 修饰符
    color: Color = dividerColor(),
    thickness: Dp = 1.dp
) {
    // The canvas is exactly thickness tall, so a stroke of that width at half height fills it from
    // top to bottom.
    Canvas(
        modifier = modifier
            .fillMaxWidth()
            .height(thickness)
    ) {
        val canvasWidth = size.width
        val canvasHeight = size.height
        // Dashes are 5px on and 5px off from phase 0, running from the left edge to the right
        // edge along the vertical centre.
        drawLine(
            color = color,
            start = Offset(0f, canvasHeight / 2),
            end = Offset(canvasWidth, canvasHeight / 2),
            strokeWidth = thickness.toPx(),
            pathEffect = PathEffect.dashPathEffect(floatArrayOf(5f, 5f), 0f)
        )
    }
}




/**
 * The size lives in the default modifier, so any modifier the caller passes replaces the 1.dp
 * width and full height and must size the canvas itself.
 */
@Composable
fun CommonVerticalDashDivider(
    modifier: Modifier = Modifier.width(1.dp).fillMaxHeight(),
    color: Color = dividerColor(),
    thickness: Dp = 1.dp
) {
    Canvas(
        modifier = modifier
    ) {
        val canvasHeight = size.height
        // 垂直虚线，所以绘制时Y坐标从0到canvasHeight，X坐标保持中间
        drawLine(
            color = color,
            start = Offset(size.width / 2, 0f),
            end = Offset(size.width / 2, canvasHeight),
            strokeWidth = thickness.toPx(),
            pathEffect = PathEffect.dashPathEffect(floatArrayOf(5f, 5f), 0f)
        )
    }
}


@Composable
fun CommonVerticalSolidDivider(
    modifier: Modifier = Modifier,
    color: Color = solidDividerColor(),
    thickness: Dp = 1.dp
) {
    // The size modifiers come after the caller's modifier, so this line always fills the available
    // height and is thickness wide.
    Canvas(
        modifier = modifier
            .fillMaxHeight()
            .width(thickness)
    ) {
        val canvasHeight = size.height
        // 垂直实线，所以绘制时Y坐标从0到canvasHeight，X坐标保持中间
        drawLine(
            color = color,
            start = Offset(size.width / 2, 0f),
            end = Offset(size.width / 2, canvasHeight),
            strokeWidth = thickness.toPx()
        )
    }
}









/**
 * 示例用法
 *  // 在 Column 中使用 DashedVerticalLine
Column {
// 上方内容
Text("Top Content")
DashedVerticalLine()
// 下方内容
Text("Bottom Content")
}
 */

@Composable
fun DashedVerticalLine(
    modifier: Modifier = Modifier,
    color: Color = Color.Black,
    dashLength: Dp = 10.dp,
    gapLength: Dp = 10.dp,
    strokeWidth: Dp = 2.dp,
    height: Dp = 100.dp
) {
    Canvas(modifier = modifier.height(height)) {
        val path = Path()
        var startY = 0f
        // Each pass adds one dash and then skips a gap; with the defaults (10dp dash, 10dp gap,
        // 100dp height), dashes start at 0, 20, 40, 60 and 80dp. Only a dash's start is checked
        // against the height, so the last dash can run past the bottom.
        while (startY < size.height) {
            path.moveTo(size.width / 2, startY)
            path.lineTo(size.width / 2, startY + dashLength.toPx())
            startY += dashLength.toPx() + gapLength.toPx()
        }
        // Round caps add half the stroke width at each end, so the drawn dashes are longer and the
        // gaps shorter than dashLength and gapLength.
        drawPath(
            path = path,
            color = color,
            style = Stroke(width = strokeWidth.toPx(), cap = StrokeCap.Round)
        )
    }
}
