/*
 * Draws thin divider lines in Compose. CommonDivider hands its work to the Material Divider, while
 * the other three draw a plain Box sized by modifiers and filled with the color. Default colors
 * come from AppColors, or from AppColors2 for the fixed-height vertical line.
 */
package com.fensaren.module_common.ui.view

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material.Divider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import theme.AppColors
import theme.AppColors2

/**
 * common divider
 * 水平
 * @param modifier 修饰
 * @param color 颜色
 * @param thickness 粗细
 */
@Composable
fun CommonDivider(
    modifier: Modifier = Modifier,
    color: Color = AppColors.dividerColor(),
    thickness: Dp = 1.dp
) {
    // Material Divider fills the available width and uses thickness as its height.
    Divider(
        modifier = modifier,
        color = color,
        thickness = thickness
    )
}

// 水平方向通用分割线(占满容器宽度)
@Composable
fun CommonHorizontalDivider(
    modifier: Modifier = Modifier,
    color: Color = AppColors.dividerColor(),
    thickness: Dp = 1.dp
) {
    // The caller's modifier comes first, so a size it sets bounds the later fillMaxWidth. For
    // example, modifier.width(40.dp) gives a 40 dp line.
    Box(modifier = modifier
        .fillMaxWidth() // 横向占满父容器
        .height(thickness) // 厚度=分割线粗细
        .background(color) // 绘制颜色
    )
}

// 垂直方向通用分割线(占满容器高度)
@Composable
fun CommonVerticalDivider(
    modifier: Modifier = Modifier,
    color: Color = AppColors.dividerColor(),
    width: Dp = 1.dp
) {
    // In a parent that only wraps its content, fillMaxHeight may leave the line with no visible
    // length.
    Box(modifier = modifier
        .fillMaxHeight() // 纵向占满父容器
        .width(width) // 宽度=分割线粗细
        .background(color) // 绘制颜色
    )
}

// 垂直方向通用分割线(指定高度)
@Composable
fun CommonHeightVerticalDivider(
    modifier: Modifier = Modifier,
    color: Color = AppColors2.verticalDividerColor(),
    width: Dp = 1.dp,
    height: Dp
) {
    // height has no default, so every caller must give it. The line's length then does not depend
    // on the parent's height.
    Box(modifier = modifier
        .height(height)
        .width(width) // 宽度=分割线粗细
        .background(color) // 绘制颜色
    )
}
