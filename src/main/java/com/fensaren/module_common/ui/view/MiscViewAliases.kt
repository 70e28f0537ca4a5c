package com.fensaren.module_common.ui.view

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import theme.AppColors

/** CommonDivider with its colour named bgColor (none: the divider colour). */
@Composable
fun CommonDivider(
    modifier: Modifier = Modifier,
    bgColor: Color?,
    thickness: Dp = 1.dp,
) {
    CommonDivider(modifier = modifier, color = bgColor ?: AppColors.dividerColor(), thickness = thickness)
}

/** A vertical divider with rounded ends (radius), e.g. the marker beside a selected row. */
@Composable
fun CommonVerticalDivider(
    modifier: Modifier = Modifier,
    color: Color = AppColors.dividerColor(),
    width: Dp = 1.dp,
    radius: Dp,
) {
    Box(
        modifier = modifier
            .fillMaxHeight()
            .width(width)
            .background(color, RoundedCornerShape(radius))
    )
}

/** CommonBorderTagItem with its amount named price (none counts as 0). */
@JvmName("CommonBorderTagItemByPrice")
@Composable
fun CommonBorderTagItem(
    name: String,
    price: Long?,
    selected: Boolean = false,
    highlighted: Boolean = false,
) {
    CommonBorderTagItem(name = name, amount = price ?: 0L, selected = selected, highlighted = highlighted)
}

/**
 * A dashed vertical line under the names one caller uses: gapWidth (the gap between dashes) and
 * startGap / endGap (space kept clear above the first and below the last dash).
 */
@Composable
fun DashedVerticalLine(
    modifier: Modifier = Modifier,
    color: Color = Color.Black,
    dashLength: Dp = 10.dp,
    gapWidth: Dp,
    startGap: Dp = 0.dp,
    endGap: Dp = 0.dp,
    strokeWidth: Dp = 2.dp,
    height: Dp = 100.dp,
) {
    DashedVerticalLine(
        modifier = modifier.padding(top = startGap, bottom = endGap),
        color = color,
        dashLength = dashLength,
        gapLength = gapWidth,
        strokeWidth = strokeWidth,
        height = height - startGap - endGap,
    )
}
