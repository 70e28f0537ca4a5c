package com.fensaren.module_home.change_schedule.shift_detail.view

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Button
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.DialogProperties
import com.fensaren.data.change_schedule.model.SettleItem
import com.fensaren.module_common.ui.view.CommonDialog
import com.fensaren.module_home.R
import theme.AppColors
import theme.AppTypography
import theme.ThemeColors

// Dialog that presents the result of a shift settlement, with its header,
// success/failure totals, column headings, the list of settled items and a close button.
@Composable
fun SunbaySettlementResultDialog(
    items: List<SettleItem>,
    onClose: () -> Unit
) {
    // The dialog is always visible, so it is dismissed only when the caller stops composing it in
    // response to onClose. Turning off the platform default width lets the 728dp width apply
    // instead of the platform's narrower dialog width.
    CommonDialog(
        visible = true,
        showTitle = false,
        onClose = onClose,
        widthDp = 728.dp,
        properties = DialogProperties(usePlatformDefaultWidth = false)
    ) {
        // Any status other than exactly "success", including other casing, counts as failed, so
        // the two totals always add up to items.size. With 5 items and 3 successes this shows 3
        // and 2, and an empty list shows 0 and 0.
        val successCount = items.count { it.settleStatus == "success" }
        val failCount = items.size - successCount
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(AppColors.surfaceColor(), RoundedCornerShape(12.dp))
        ) {
            // Only the top corners are rounded, to match the 12dp rounding of the card behind it.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(
                        AppColors.headerColor(),
                        RoundedCornerShape(topStart = 12.dp, topEnd = 12.dp)
                    )
                    .padding(20.dp, 10.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = stringResource(R.string.payment_settlement_result),
                    color = Color.White,
                    fontSize = 24.sp,
                    fontWeight = FontWeight.Bold
                )
                IconButton(
                    onClick = onClose
                ) {
                    ShiftDetailIcons.closeIconContent()
                }
            }
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(AppColors.surfaceColor())
                    .padding(20.dp, 14.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                Text(
                    text = stringResource(R.string.payment_settlement_result),
                    style = AppTypography.titleStyle().copy(color = Color.White)
                )
                Text(
                    text = "${stringResource(R.string.common_success)}: $successCount   ${
                        stringResource(
                            R.string.common_failed
                        )
                    }: $failCount",
                    style = AppTypography.summaryStyle().copy(color = AppColors.summaryColor())
                )
            }
            // The first padding insets the heading strip by 20dp so it lines up with the list
            // below. The background is drawn inside that inset, and the second padding spaces the
            // headings within it, so the modifier order matters.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 20.dp)
                    .background(AppColors.headerColor())
                    .padding(16.dp, 10.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The four headings split the row in the ratio 1.6 : 0.9 : 0.9 : 1.2, a total of
                // 4.6, so the devices column gets about 35% of the width.
                Text(
                    text = stringResource(R.string.payment_devices),
                    modifier = Modifier.weight(1.6f),
                    style = AppTypography.bodyStyle().copy(color = Color.White)
                )
                Text(
                    text = stringResource(R.string.payment_transactions),
                    modifier = Modifier.weight(0.9f),
                    style = AppTypography.bodyStyle().copy(color = Color.White),
                    textAlign = TextAlign.Center
                )
                Text(
                    text = stringResource(R.string.payment_amount),
                    modifier = Modifier.weight(0.9f),
                    style = AppTypography.bodyStyle().copy(color = Color.White),
                    textAlign = TextAlign.Center
                )
                Text(
                    text = stringResource(R.string.payment_settlement_result),
                    modifier = Modifier.weight(1.2f),
                    style = AppTypography.bodyStyle().copy(color = Color.White),
                    textAlign = TextAlign.Start
                )
            }

            // The height is capped at 420dp, so a long result list scrolls inside the dialog
            // instead of stretching it.
            LazyColumn(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(max = 420.dp)
                    .padding(horizontal = 20.dp)
            ) {
                settleItems(items)
            }
            // The bottom corners are rounded to close off the 12dp card shape that the header row
            // begins.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(
                        AppColors.dialogColor(),
                        RoundedCornerShape(bottomStart = 12.dp, bottomEnd = 12.dp)
                    )
                    .padding(20.dp, 10.dp)
            ) {
                Button(
                    onClick = onClose,
                    modifier = Modifier
                        .padding(16.dp, 10.dp)
                        .align(Alignment.CenterEnd),
                    colors = ButtonDefaults.buttonColors(
                        backgroundColor = ThemeColors.buttonColor()
                    )
                ) {
                    ShiftDetailIcons.gotItButtonContent()
                }

            }
        }
    }
}
