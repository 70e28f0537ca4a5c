/*
 * Wraps an anchor composable so that a tap on it opens a dropdown popup with the tooltip content
 * on a rounded, shadowed background, plus an arrow image. The anchor and popup sizes are measured
 * in pixels through onGloballyPositioned, converted to dp, and kept in remembered state.
 * popupOffset turns those sizes into the dropdown offset on every recomposition, so each new
 * measurement moves the popup.
 */
package com.fensaren.module_common.ui.view

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import com.fensaren.module_common.R
import com.fensaren.module_common.ext.clickableNoIndication
import theme.AppColors2

/**
 * The popup size starts at 0.dp, so the first frame after opening uses an offset built from a zero
 * popup width. Once the popup is measured, the state change recomposes this function and the
 * offset is recomputed.
 */
@Composable
fun CommonTooltip(
    placement: TooltipPlacement = TooltipPlacement.LEFT,
    anchorContent: @Composable () -> Unit,
    tooltipContent: (@Composable () -> Unit)? = null
) {
    // 获取DensityScope，以便后续将 px 转换为 dp
    val density = LocalDensity.current
    // 记录被包装的锚点组件大小
    var anchorWidth by remember { mutableStateOf(0.dp) }
    var anchorHeight by remember { mutableStateOf(0.dp) }
    // 记录弹窗组件大小
    var popupWidth by remember { mutableStateOf(0.dp) }
    var popupHeight by remember { mutableStateOf(0.dp) }
    // Only the anchor click sets this to true, and only the dropdown's onDismissRequest sets it
    // back to false.
    var showTooltip by remember { mutableStateOf(false) }
    // 弹窗偏移量（弹出位置）
    var popupOffset: DpOffset = popupOffset(
        anchorWidth,
        anchorHeight,
        popupWidth,
        popupHeight,
        placement
    )

    // 绘制外层控件
    Box(modifier = Modifier.wrapContentSize()) {
        // 绘制锚点控件（被包装的组件）
        Box(modifier = Modifier
            .onGloballyPositioned { coordinates ->
                // 记录锚点组件大小
                anchorWidth = with(density) { coordinates.size.width.toDp() }
                // The width and height are rewritten on every placement pass, so a resized anchor
                // updates the offset on the next recomposition.
                anchorHeight = with(density) { coordinates.size.height.toDp() }
            }
            .clickableNoIndication {
                // 触发弹窗
                showTooltip = true
            }
        ) {
            // 展开内容
            anchorContent()
        }

        // 弹窗
        CommonDropdownMenu(
            expanded = showTooltip,
            onDismissRequest = { showTooltip = false },
            offset = popupOffset
        ) {
            // 绘制阴影和圆角
            Box(modifier = Modifier
                .wrapContentSize()
                .shadow(8.dp, RoundedCornerShape(8.dp), clip = false)
                .background(
                    AppColors2.tooltipBackground,
                    RoundedCornerShape(8.dp)
                )
            ) {
                Box(
                    modifier = Modifier
                        // 记录弹窗大小
                        .onGloballyPositioned { coordinates ->
                            popupWidth = with(density) { coordinates.size.width.toDp() }
                            // The measured size includes the 16dp padding on each side, so content
                            // 100dp wide gives a popupWidth of 132dp.
                            popupHeight = with(density) { coordinates.size.height.toDp() }
                        }
                ) {
                    // 渲染提示内容
                    Box(modifier = Modifier.padding(16.dp)) {
                        // When tooltipContent is null, the padded box stays empty and measures
                        // 32dp by 32dp.
                        tooltipContent?.invoke()
                    }
                    // 绘制箭头指示器
                    Arrow(this, placement = placement)
                }
            }
        }
    }
}

@Composable
private fun Arrow(scope: BoxScope, placement: TooltipPlacement) {
    when (placement) {
        TooltipPlacement.LEFT -> {
            Image(
                painterResource(R.drawable.ic_tooltip_arrow),
                contentDescription = null,
                modifier = scope.run {
                    // The arrow is pinned to the popup's top-right corner and shifted 10dp right
                    // and 40dp down. The offset modifier does not change the measured popup size.
                    Modifier.align(Alignment.TopEnd)
                        .offset(10.dp, 40.dp)
                }
            )
        }
    }
}

private fun popupOffset(
    anchorWidth: Dp,
    anchorHeight: Dp,
    popupWidth: Dp,
    popupHeight: Dp,
    placement: TooltipPlacement
) =
    when(placement) {
        // With an anchor 48dp tall and a popup 200dp wide, x = -200 - 15 = -215dp and y = -48 - 40
        // = -88dp.
        TooltipPlacement.LEFT -> DpOffset(-popupWidth + (-15).dp, -anchorHeight + (-40).dp)
    }
