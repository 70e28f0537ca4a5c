/*
 * Shows a confirmation dialog for starting a shift, with the starting cash amount displayed inside
 * a rounded card. The caller owns all state: showDialog is only passed through to NewCommonDialog,
 * and the composable never changes it. The caller must therefore hide the dialog itself from its
 * callbacks. The Long amount goes unchanged to MoneyFormatter.formatMoney for display.
 */
package com.fensaren.module_home.change_schedule.ui.view

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.common.util.MoneyFormatter
import com.fensaren.module_common.ui.view.NewCommonDialog
import com.fensaren.module_home.R
import theme.AppColors
import theme.AppTypography

/**
 * 开始班次确认弹出框
 * 显示当前收银金额并确认开始班次
 *
 * @param showDialog 是否显示弹出框
 * @param onDismiss 关闭弹出框回调
 * @param onConfirmClick 确认按钮点击回调
 * @param cashAmount 当前收银金额
 */
@Composable
fun StartShiftConfirmDialog(
    showDialog: Boolean,
    onDismiss: () -> Unit,
    onConfirmClick: () -> Unit,
    cashAmount: Long
) {
    // Both the dismiss and close events call the same onDismiss callback, so the caller handles
    // them with one handler. Confirm calls only onConfirmClick, so confirming does not also
    // trigger a dismiss from this code.
    NewCommonDialog(
        showDialog = showDialog,
        title = stringResource(R.string.shift_confirm_start_shift),
        onConfirm = onConfirmClick,
        onDismiss = onDismiss,
        onClose = { onDismiss() },
    ) {
        // The outer column aligns content to the start, while the inner card has a fixed 440dp
        // width and centres its label and amount. The 32dp spacer at the end leaves space below
        // the card.
        Column(
            modifier = Modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // 金额展示区域
            Column(
                modifier = Modifier
                    .width(440.dp)
                    .background(
                        color = AppColors.cardBackground(),
                        shape = RoundedCornerShape(8.dp)
                    )
                    .padding(vertical = 20.dp, horizontal = 0.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // "Starting Cash Drawer" 文字
                Text(
                    text = stringResource(R.string.shift_starting_cash_drawer),
                    style = AppTypography.bodyStyle().copy(color = AppColors.textPrimary())
                )

                // This spacer sets an 8dp gap between the label and the formatted amount.
                Spacer(modifier = Modifier.height(8.dp))

                // 金额
                Text(
                    text = MoneyFormatter.formatMoney(cashAmount),
                    style = AppTypography.amountStyle().copy(color = AppColors.textPrimary())
                )
            }
            // 底部间距 32dp
            Spacer(modifier = Modifier.height(32.dp))
        }
    }
}
