/*
 * Shows a modal confirming a shift has ended: a 520dp dialog with a coloured header, a success
 * icon above a caller-supplied line, and two full-width buttons stacked below. It holds no state
 * of its own. Whether it shows depends only on the caller's visible flag. The buttons only forward
 * taps to their callbacks, so the caller must set visible to false after handling either action.
 * Tapping the backdrop does not close it.
 */
package com.fensaren.module_home.change_schedule.ui.view

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.fensaren.module_common.R
import com.fensaren.module_common.ext.clickableNoIndication
import com.fensaren.module_common.ui.view.CommonCloseableDialog
import theme.AppColors
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography

/**
 * The title argument changes only the line under the icon. The header text always comes from the
 * shift_shift_ended string resource, so passing another title leaves the header as it is.
 */
@Composable
fun EndShiftSuccessDialog(
    visible: Boolean,
    onDismiss: () -> Unit,
    onConfirmClick: () -> Unit,
    onPrintClick: () -> Unit,
    title: String = "Shift ended",
) {
    // The same width is set on the dialog, the root column and the body box, so changing it here
    // keeps all three in step. With the 40dp side padding used in the body and footer, the content
    // and buttons end up 440dp wide.
    val modalWidth = 520.dp //◎ 外框宽
    val headerHeight = 72.dp //◎ 头部高度
    val footerHeight = 48.dp //◎ 底部按钮高度
    val headerBg = AppColors.primary() //◎ 头部背景
    val footerPrimaryBg = AppColors2.accent() //◎ 二按钮主要背景
    val footerSecondaryBg = AppColors.secondary() //◎ 二按钮次要背景
    // Used as the body's top and bottom padding and as the footer's bottom padding. The footer has
    // no top padding, so the body's 40dp bottom padding alone forms the gap between the title and
    // the first button.
    val contentTopBottom = 40.dp //◎ 上下留白
    val iconSize = 64.dp //◎ 图标尺寸

    // onDismiss is only passed on here; neither button below calls it.
    CommonCloseableDialog(
        modifier = Modifier.width(modalWidth),
        visible = visible,
        onDismiss = onDismiss,
        dismissOnOutsideClick = false, //◎ 不允许点遮罩关闭弹窗
        shape = AppShapes.medium() //◎ 容器圆角
    ) {
        // The header, body and footer are stacked with no spacing between them, so their heights
        // add up directly. The header is 72dp. The body is 40 + 64 + 16 + the title height + 40.
        // The footer is 48 + 16 + 48 + 40 = 152dp.
        Column(
            modifier = Modifier
                .width(modalWidth) //◎ 使用宽度
                .background(AppColors.surface(), AppShapes.medium()), //◎ 根容器背景与圆角
            verticalArrangement = Arrangement.Top, //◎ 垂直起始排列
            horizontalAlignment = Alignment.Start //◎ 水平对齐
        ) {
            //◎◎◎ Header
            Box(
                modifier = Modifier
                    .fillMaxWidth() //◎ 充满模态宽
                    .height(headerHeight) //◎ 高度 72
                    .background(headerBg), //◎ 背景色
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    text = stringResource(R.string.shift_shift_ended),
                    style = AppTypography.body().copy(color = Color.White) //◎ 白色主标题
                )
            }

            //◎◎◎ Body - Content section
            Box(
                modifier = Modifier
                    .width(modalWidth) //◎ 正文区域宽
                    .padding(horizontal = 40.dp, vertical = contentTopBottom), //◎ 上下左右内边距
                contentAlignment = Alignment.Center
            ) {
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    verticalArrangement = Arrangement.spacedBy(16.dp), //◎ 图标与标题间距
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // ◎ 成功图标
                    Image(
                        painter = painterResource(R.drawable.ic_suc_svg),
                        contentDescription = "Success",
                        modifier = Modifier.size(iconSize)
                    )

                    // ◎ 标题
                    Text(
                        text = title,
                        style = AppTypography.title().copy(color = AppColors.textPrimary())
                    )
                }
            }

            //◎◎◎ Footer - buttons
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(
                        start = 40.dp,
                        end = 40.dp,
                        bottom = contentTopBottom
                    ), //◎ 底部按钮区内边距（水平 40 + 底部 40）
                contentAlignment = Alignment.Center
            ) {
                // Start alignment has no visible effect because both buttons fill the width.
                // Confirm sits above print, 16dp apart, and the two differ only in background
                // colour and callback.
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    verticalArrangement = Arrangement.spacedBy(16.dp), //◎ 按钮间距
                    horizontalAlignment = Alignment.Start
                ) {
                    //◎ 主按钮（Confirm and stay logged in）
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(footerHeight)
                            .background(
                                footerPrimaryBg,
                                RoundedCornerShape(8.dp)
                            ) //◎ 统一 8dp 圆角
                            .clickableNoIndication(onClick = { onConfirmClick() }),
                        contentAlignment = Alignment.Center
                    ) {
                        Text(
                            text = stringResource(R.string.shift_confirm_and_stay_logged_in),
                            style = AppTypography.body().copy(color = Color.White) //◎ 白字
                        )
                    }

                    //◎ 次按钮（Print shift report）
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(footerHeight)
                            .background(
                                footerSecondaryBg,
                                RoundedCornerShape(8.dp)
                            ) //◎ 统一 8dp 圆角
                            .clickableNoIndication(onClick = { onPrintClick() }),
                        contentAlignment = Alignment.Center
                    ) {
                        // Tapping print only calls onPrintClick. The dialog stays on screen until
                        // the caller changes visible, so each further tap calls it again.
                        Text(
                            text = stringResource(R.string.shift_print_shift_report),
                            style = AppTypography.body().copy(color = Color.White)
                        )
                    }
                }
            }
        }
    }
}
