package com.fensaren.module_common.ui.view

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import theme.AppColors

/**
 * A lazy column (the caller's content) with a scrollbar drawn over its right edge (left with
 * rightSide = false): a track and a thumb sized and placed from the list's visible items. The bar
 * shows while the list is longer than its view, or always with alwaysShowScrollBar; showScrollbar /
 * enabled = false hide it. The callers name the list state lazyListState, listState, scrollState or
 * state, the bar width thickness or thumbThickness, the track colour bgColor / trackColor /
 * unselectedColor and the thumb colour barColor / thumbColor / selectedColor.
 */
@Composable
fun CommonLazyColumnScrollbar(
    lazyListState: LazyListState? = null,
    listState: LazyListState? = null,
    scrollState: LazyListState? = null,
    state: LazyListState? = null,
    modifier: Modifier = Modifier,
    thickness: Dp? = null,
    thumbThickness: Dp? = null,
    padding: Dp = 2.dp,
    bgColor: Color? = null,
    trackColor: Color? = null,
    unselectedColor: Color? = null,
    barColor: Color? = null,
    thumbColor: Color? = null,
    selectedColor: Color? = null,
    rightSide: Boolean = true,
    showScrollbar: Boolean = true,
    enabled: Boolean = true,
    alwaysShowScrollBar: Boolean = false,
    content: @Composable () -> Unit,
) {
    val list = lazyListState ?: listState ?: scrollState ?: state
    val width = thickness ?: thumbThickness ?: 6.dp
    val track = bgColor ?: trackColor ?: unselectedColor ?: Color.Transparent
    val thumb = barColor ?: thumbColor ?: selectedColor ?: AppColors.scrollbarColor()
    Box(
        modifier = modifier.drawWithContent {
            drawContent()
            if (list == null || !showScrollbar || !enabled) return@drawWithContent
            val info = list.layoutInfo
            val visible = info.visibleItemsInfo
            val total = info.totalItemsCount
            if (visible.isEmpty() || total == 0) return@drawWithContent
            val longer = visible.size < total || info.viewportEndOffset < visible.last().offset + visible.last().size
            if (!longer && !alwaysShowScrollBar) return@drawWithContent
            val barWidth = width.toPx()
            val x = if (rightSide) size.width - barWidth - padding.toPx() else padding.toPx()
            val radius = CornerRadius(barWidth / 2, barWidth / 2)
            drawRoundRect(track, Offset(x, 0f), Size(barWidth, size.height), radius)
            val fraction = (visible.size.toFloat() / total).coerceIn(0.05f, 1f)
            val thumbHeight = size.height * fraction
            val first = visible.first()
            val firstFraction = if (first.size > 0) -first.offset.toFloat() / first.size else 0f
            val progress = ((first.index + firstFraction) / (total - visible.size).coerceAtLeast(1)).coerceIn(0f, 1f)
            val top = (size.height - thumbHeight) * progress
            drawRoundRect(thumb, Offset(x, top), Size(barWidth, thumbHeight), radius)
        }
    ) {
        content()
    }
}
