package com.fensaren.module_common.ui.view

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import com.fensaren.module_common.R
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography

/**
 * 警告弹窗样式配置
 */
data class CommonWarnDialogConfig(
    // 尺寸配置
    val dialogWidth: Dp = 398.dp,
    val dialogPadding: Dp = 40.dp,
    val closeIconSize: Dp = 44.dp,
    val titleHorizontalPadding: Dp = 53.dp,
    val contentHorizontalPadding: Dp = 17.dp,

    // 间距配置
    val closeIconTopMargin: Dp = 0.dp,
    val closeIconBottomMargin: Dp = 8.dp,
    val titleBottomMargin: Dp = 16.dp,
    val contentBottomMargin: Dp = 24.dp,

    // 样式配置
    val dialogBackgroundColor: Color = Color.White,
    val dialogCornerRadius: Shape = AppShapes.large(),

    // 标题文字配置
    val titleTextColor: Color = AppColors2.textStrong(),
    val titleTextSize: TextUnit = AppTypography.title().fontSize,
    val titleFontWeight: FontWeight? = AppTypography.title().fontWeight,

    // 内容文字配置
    val contentTextColor: Color = AppColors2.accent(),
    val contentTextSize: TextUnit = AppTypography.body().fontSize,
    val contentFontWeight: FontWeight? = AppTypography.body().fontWeight,

    // 资源配置
    val warningIconRes: Int = R.drawable.ic_cancel_order,
    val showWarningIcon: Boolean = true,
)
