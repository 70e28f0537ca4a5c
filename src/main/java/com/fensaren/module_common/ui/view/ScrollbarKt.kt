/*
 * Draws a vertical scrollbar over a LazyGrid's content. gridScrollbar estimates total content
 * height from the first item of each visible row, then turns that into a thumb length and offset
 * for drawThumb. drawScrollbarModifier resolves direction, edge, colour and corner radius, then
 * draws the content before the scrollbar on every frame.
 */
package com.fensaren.module_common.ui.view

import android.annotation.SuppressLint
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import theme.AppColors

/**
 * The same 6 is used as a dp size (thicknessDp) and as a raw pixel inset from the edge in
 * drawThumb.
 */
private val thicknessPx = 6f
private val thicknessDp = thicknessPx.dp
/**
 * Gives 3.dp, which becomes the thumb's corner radius in pixels.
 */
private val paddingDp = (thicknessPx / 2).dp
/**
 * A top-level val, so the colour is evaluated once when this file's class is initialised, not on
 * each draw.
 */
private val color = AppColors.scrollbarColor()

fun Modifier.gridScrollbar(
    state: LazyGridState,
    columns: Int,
    reverseScrolling: Boolean = false
): Modifier {
    return drawScrollbarModifier(this, Orientation.Vertical, reverseScrolling) { scope, reverseDirection, atEnd, scrollbarColor, alpha, cornerRadiusPx ->
        val layoutInfo = state.layoutInfo
        val viewportSize = layoutInfo.viewportEndOffset - layoutInfo.viewportStartOffset
        val items = layoutInfo.visibleItemsInfo
        // Ceiling division, e.g. 7 visible items in 3 columns gives (7 + 2) / 3 = 3 rows.
        val rowCount = (items.size + columns - 1) / columns

        // Sum of the heights of the first item in each visible row
        val avgItemHeight = (0 until rowCount).fold(0) { total, i ->
            total + items[i * columns].size.height
        }

        // The thumb is drawn only when some items are off-screen or the visible rows are taller
        // than the viewport.
        if (items.size < layoutInfo.totalItemsCount || avgItemHeight > viewportSize) {
            val averageLineSize = if (rowCount == 0) 0f else avgItemHeight.toFloat() / rowCount
            // E.g. 3 rows summing 600px average 200px; with 30 items in 3 columns that is 10 rows,
            // an estimate of 2000px.
            val estimatedHeight = averageLineSize * ((layoutInfo.totalItemsCount + columns - 1) / columns)
            // Viewport 1000px over 2000px estimated, on a 1000px tall draw area, gives a 500px
            // thumb.
            val thumbSize = viewportSize.toFloat() / estimatedHeight * scope.size.height

            val startOffset = if (rowCount == 0) {
                0f
            } else {
                // Estimates the scroll offset from the last visible item: index 14 in 3 columns is
                // row 4, 4 × 200 = 800, minus offset.y 500 gives 300, scaled to 150px.
                items.last().let { item ->
                    averageLineSize * (item.index / columns) - item.offset.y
                } / estimatedHeight * scope.size.height
            }

            // The colour is carried as its packed Long value and rebuilt in drawThumb.
            drawThumb(
                scope, Orientation.Vertical, reverseDirection, atEnd,
                scrollbarColor.value.toLong(), alpha, thumbSize, startOffset, cornerRadiusPx
            )
        }
    }
}

/**
 * Vertical thumbs sit inset from the right edge when atEnd, otherwise from the left, and run from
 * the bottom when reversed; horizontal thumbs mirror this on the other axis.
 */
private fun drawThumb(
    scope: DrawScope, orientation: Orientation, reverseDirection: Boolean, atEnd: Boolean,
    color: Long, alpha: Float, thumbSize: Float, startOffset: Float, cornerRadiusPx: Float
) {
    val thicknessValue = with(scope) { thicknessDp.toPx() }
    scope.drawRoundRect(
        color = Color(color.toULong()),
        topLeft = if (orientation == Orientation.Horizontal) Offset(
            if (reverseDirection) scope.size.width - startOffset - thumbSize else startOffset,
            if (atEnd) scope.size.height - thicknessValue - thicknessPx else thicknessPx
        ) else Offset(
            if (atEnd) scope.size.width - thicknessValue - thicknessPx else thicknessPx,
            if (reverseDirection) scope.size.height - startOffset - thumbSize else startOffset
        ),
        size = if (orientation == Orientation.Horizontal) Size(thumbSize, thicknessValue) else Size(thicknessValue, thumbSize),
        cornerRadius = CornerRadius(cornerRadiusPx, cornerRadiusPx),
        alpha = alpha
    )
}

@SuppressLint("UnnecessaryComposedModifier", "ModifierFactoryUnreferencedReceiver")
private fun drawScrollbarModifier(
    modifier: Modifier, orientation: Orientation, reverseDirection: Boolean,
    drawScrollbar: (DrawScope, Boolean, Boolean, Color, Float, Float) -> Unit
) = modifier.composed {
    var actualReverseDirection: Boolean = reverseDirection
    val isLtr = LocalLayoutDirection.current == LayoutDirection.Ltr

    // In RTL a horizontal thumb is measured from the right.
    if (orientation == Orientation.Horizontal && !isLtr) actualReverseDirection = !actualReverseDirection

    // A vertical bar goes on the right edge in LTR and on the left edge in RTL; a horizontal bar
    // always goes on the bottom edge.
    val atEnd = if (orientation == Orientation.Vertical) isLtr else true

    val scrollbarColor = color
    val alpha = 1f
    val paddingPx = with(LocalDensity.current) { paddingDp.toPx() }

    // Keyed on every input, so a change to any of them rebuilds the draw lambda.
    val onDraw: ContentDrawScope.() -> Unit = remember(drawScrollbar, actualReverseDirection, atEnd, scrollbarColor, alpha, paddingPx) {
        {
            // Content is drawn first so the thumb paints on top of it.
            drawContent()
            // paddingPx fills the cornerRadiusPx parameter.
            drawScrollbar(this, actualReverseDirection, atEnd, scrollbarColor, alpha, paddingPx)
        }
    }
    Modifier.drawWithContent(onDraw)
}
