/*
 * Builds two Compose dialogs for the shift-change screens, and all their state comes from
 * parameters. SalesDetailDialog wraps a table in CommonCloseableDialog: a title bar, a list area
 * and a confirm bar. SalesDetailHeader and SalesDetailListItem use the same three column widths
 * (200, 140 and 140 dp), so the header labels line up over each row. TipsCheckoutDialog2 shows how
 * many orders from a ShiftInfoItemModel have no tip entered and offers two buttons, end shift or
 * enter tip. In both dialogs, any callback the caller leaves out falls back to onDismiss.
 */
package com.fensaren.module_home.change_schedule.ui.view

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import app.ui.button.CommonButton
import com.fensaren.data.change_schedule.model.ShiftInfoItemModel
import com.fensaren.module_common.ext.clickableNoIndication
import com.fensaren.module_common.ui.view.CommonCloseableDialog
import com.fensaren.module_common.ui.view.PrimaryButton
import com.fensaren.module_home.R
import theme.AppColors
import theme.AppShapes
import theme.AppTypography

/**
 * Showing and hiding are left to CommonCloseableDialog through visible, with no early return here.
 * Because onConfirm defaults to onDismiss, the confirm button just closes the dialog unless the
 * caller passes its own action.
 */
@Composable
fun SalesDetailDialog(
    visible: Boolean,
    onDismiss: () -> Unit,
    title: String,
    items: List<SalesDetailItem>,
    onConfirm: () -> Unit = onDismiss
) {
    // The corner background uses the same body color as the list area, so the rounded 12 dp
    // corners blend with the panel behind them.
    CommonCloseableDialog(
        visible = visible,
        onDismiss = onDismiss,
        modifier = Modifier.width(520.dp),
        showCloseButton = true,
        cornerBackgroundColor = AppColors.dialogBodyColor(),
        shape = RoundedCornerShape(12.dp)
    ) {
        // Three fixed-height sections are stacked: a 72 dp title bar, a 448 dp list area and an 80
        // dp button bar, which makes the content 600 dp tall no matter how many items there are.
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // 标题区域
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(72.dp)
                    .background(AppColors.dialogBarColor())
                    .padding(start = 20.dp),
                contentAlignment = Alignment.CenterStart
            ) {
                // The title is shown as passed in; it has no maxLines or overflow setting, so a
                // long title is not truncated here.
                Text(
                    text = title,
                    color = Color.White,
                    fontSize = 24.sp,
                    fontWeight = FontWeight.Bold
                )
            }

            // 列表区域
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(448.dp)
                    .background(AppColors.dialogBodyColor())
                    .padding(20.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // 列表头部
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(48.dp)
                        .background(AppColors.dialogBarColor()),
                    contentAlignment = Alignment.CenterStart
                ) {
                    // The header sits in its own 48 dp bar outside the LazyColumn, so it stays in
                    // place while the rows scroll.
                    SalesDetailHeader()
                }

                // 列表内容
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(1f),
                    contentAlignment = Alignment.TopStart
                ) {
                    // The weight(1f) box gets what is left of the list area: 448 minus 2×20
                    // padding minus the 48 header gives 360 dp, which fits 7.5 rows of 48 dp
                    // before scrolling starts. An empty list shows only the header.
                    LazyColumn {
                        // No key is given, so rows are matched by position when the list changes
                        // between recompositions.
                        items(items) { item ->
                            SalesDetailListItem(item)
                        }
                    }
                }
            }

            // 底部按钮
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(80.dp)
                    .background(AppColors.dialogBarColor())
                    .padding(horizontal = 20.dp, vertical = 20.dp),
                contentAlignment = Alignment.CenterEnd
            ) {
                // The button is always enabled, and the dialog itself offers no way to block
                // confirmation.
                PrimaryButton(
                    onClick = onConfirm,
                    text = stringResource(R.string.common_confirm),
                    enabled = true,
                    modifier = Modifier
                        .width(100.dp)
                        .height(40.dp),
                )
            }
        }
    }
}

/**
 * The column widths here must match SalesDetailListItem's widths, or the labels drift out of line
 * with the values under them.
 */
@Composable
fun SalesDetailHeader() {
    // SpaceBetween pins the first column to the start and the last to the end, and puts any spare
    // width between them.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top
    ) {
        Text(
            text = stringResource(R.string.shift_items),
            modifier = Modifier.width(200.dp),
            color = Color.White,
            fontSize = 14.sp,
            fontWeight = FontWeight.Medium,
            textAlign = TextAlign.Start
        )
        Text(
            text = stringResource(R.string.shift_quantity),
            modifier = Modifier.width(140.dp),
            color = Color.White,
            fontSize = 14.sp,
            fontWeight = FontWeight.Medium,
            textAlign = TextAlign.Start
        )
        Text(
            text = stringResource(R.string.shift_amount),
            modifier = Modifier.width(140.dp),
            color = Color.White,
            fontSize = 14.sp,
            fontWeight = FontWeight.Medium,
            textAlign = TextAlign.Start
        )
    }
}

/**
 * Renders one fixed-height table row; the 16 dp horizontal padding matches the header so the text
 * starts at the same x position.
 */
@Composable
fun SalesDetailListItem(item: SalesDetailItem) {
    // The 48 dp height is fixed, so the viewport height above gives a row count that can be
    // predicted.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(48.dp)
            .background(Color(0xFF191C25))
            .padding(horizontal = 16.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The name is limited to one line and cut with an ellipsis at 200 dp, so a long name never
        // pushes the quantity and amount columns aside.
        Text(
            text = item.name,
            modifier = Modifier
                .width(200.dp)
                .widthIn(max = 200.dp),
            color = AppColors.listTextColor(),
            fontSize = 14.sp,
            fontWeight = FontWeight.Medium,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
        // A quantity above zero is printed as is, for example 3 gives "3". Zero or a negative
        // quantity leaves the cell blank, while the amount cell still shows.
        Text(
            text = if (item.quantity > 0) "${item.quantity}" else "",
            modifier = Modifier.width(140.dp),
            color = AppColors.listTextColor(),
            fontSize = 14.sp,
            fontWeight = FontWeight.Medium,
            textAlign = TextAlign.Start
        )
        // The amount is a ready-made string and is shown without any formatting here.
        Text(
            text = item.amount,
            modifier = Modifier.width(140.dp),
            color = AppColors.listTextColor(),
            fontSize = 14.sp,
            fontWeight = FontWeight.Medium,
            textAlign = TextAlign.Start
        )
    }
}

/**
 * A full-width confirmation dialog shown before ending a shift. Both action callbacks default to
 * onDismiss, so a caller that omits them gets buttons that only close the dialog.
 */
@Composable
fun TipsCheckoutDialog2(
    visible: Boolean,
    onDismiss: () -> Unit,
    model: ShiftInfoItemModel? = null,
    onEnterTip: () -> Unit = onDismiss,
    onEndShift: () -> Unit = onDismiss,
) {
    // Nothing is composed unless the dialog is visible and a model exists, so the code below can
    // read model without null checks.
    if (!visible || model == null) return

    // Back press and outside taps do not dismiss the dialog, so it closes only through the close
    // icon or the callbacks. Turning off the platform default width lets the 520 dp width below
    // take effect.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(
            dismissOnBackPress = false,
            dismissOnClickOutside = false,
            usePlatformDefaultWidth = false
        )
    ) {
        // The panel is clipped to the dialog shape before the background is drawn, so the color
        // follows the rounded corners. It also gets an empty click handler.
        Box(
            modifier = Modifier
                .width(520.dp)
                .clip(AppShapes.dialogShape())
                .background(AppColors.dialogBackgroundColor())
                .clickableNoIndication { },
            contentAlignment = Alignment.TopCenter
        ) {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {

                // The title and close icon share one Box, and the icon is aligned to CenterEnd, so
                // the title stays centered whatever the icon's size.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(72.dp)
                        .background(AppColors.dialogHeaderColor()),
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = stringResource(com.fensaren.project_common.R.string.shift_confirm_end_shift),
                        style = AppTypography.titleStyle().copy(
                            color = AppColors.titleTextColor(),
                        ),
                        textAlign = TextAlign.Center
                    )

                    // 关闭按钮，右对齐
                    Box(
                        modifier = Modifier
                            .align(Alignment.CenterEnd)
                            .padding(end = 24.dp)
                            .size(24.dp)
                            .clickableNoIndication(onClick = onDismiss),
                        contentAlignment = Alignment.Center
                    ) {
                        // The icon is 24 dp inside a 24 dp tap target; its click comes from the
                        // wrapping Box, which calls onDismiss.
                        Image(
                            painter = painterResource(id = R.drawable.icon_common_dialog_close),
                            contentDescription = "close",
                            modifier = Modifier.size(24.dp)
                        )
                    }
                }


                Column(
                    modifier = Modifier.padding(horizontal = 40.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {

                    // Spacer is written with its full package name because it is not among the
                    // imports.
                    androidx.compose.foundation.layout.Spacer(Modifier.size(40.dp))

                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .background(
                                AppColors.cardColor(),
                                AppShapes.cardShape()
                            )
                            .padding(vertical = 24.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        Column(
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            Text(
                                text = stringResource(com.fensaren.project_common.R.string.tips_orders_without_tips_entered),
                                style = AppTypography.bodyStyle().copy(
                                    color = AppColors.accentColor(),
                                ),
                                textAlign = TextAlign.Center
                            )

                            androidx.compose.foundation.layout.Spacer(Modifier.size(8.dp))

                            // When tips or un_record_orders is null, the fallback is the string
                            // "0". For example, a model whose tips is null shows 0 and not an
                            // empty line.
                            Text(
                                text = model.tips?.un_record_orders?.toString() ?: 0L.toString(),
                                style = AppTypography.numberStyle().copy(
                                    color = AppColors.accentColor(),
                                ),
                                textAlign = TextAlign.Center
                            )
                        }
                    }

                    androidx.compose.foundation.layout.Spacer(Modifier.size(24.dp))

                    Text(
                        text = stringResource(com.fensaren.project_common.R.string.tips_recommended_tip_before_ending_shift),
                        style = AppTypography.bodyStyle().copy(
                            color = AppColors.secondaryTextColor(),
                        ),
                        textAlign = TextAlign.Center
                    )
                }


                // The Row is 520 minus 2×40 padding, or 440 dp wide. After the 16 dp spacer, the
                // two weight(1f) buttons split 424 dp and get 212 dp each.
                Row(
                    modifier = Modifier
                        .padding(horizontal = 40.dp, vertical = 24.dp)
                        .fillMaxWidth(),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    // End shift runs onEndShift without closing the dialog itself; dismissal is up
                    // to the callback, which is onDismiss by default.
                    CommonButton(
                        text = stringResource(R.string.shift_end_shift),
                        backgroundColor = AppColors.accentColor(),
                        enabled = true,
                        cornerRadius = 8.dp,
                        modifier = Modifier
                            .weight(1f)
                            .height(60.dp),
                        onClick = onEndShift
                    )

                    androidx.compose.foundation.layout.Spacer(Modifier.size(16.dp))

                    // Enter tip uses the primary color, which sets it apart from the
                    // accent-colored end-shift button next to it.
                    CommonButton(
                        text = stringResource(com.fensaren.project_common.R.string.tips_enter_tip),
                        backgroundColor = AppColors.primaryColor(),
                        enabled = true,
                        cornerRadius = 8.dp,
                        modifier = Modifier
                            .weight(1f)
                            .height(60.dp),
                        onClick = onEnterTip
                    )
                }
            }
        }
    }
}
