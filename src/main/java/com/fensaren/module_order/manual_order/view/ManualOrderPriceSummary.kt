package com.fensaren.module_order.manual_order.view

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.common.util.MoneyFormatter
import com.fensaren.data.order.model.detail_v2.DualPriceFareModel
import com.fensaren.data.order.model.detail_v2.OrderDetailModel
import com.fensaren.module_common.ext.clickableNoIndication
import com.fensaren.module_order.R
import theme.AppColors
import theme.AppTypography

/*
 * The order's price summary above the order detail's buttons.
 */

/**
 * The order's amounts with its fees: the dishes ([selectedNumber]) and the amount still to pay
 * ([totalPrice]), the order's fees, tax and discount lines (from [orderDetail]), the bar tab's
 * pre-auth ([preAuthAmount]) and the cash / card amounts ([dualPriceFareList]). Tapping the head
 * ([onRefresh]) folds the fee lines away ([refreshing]: folded). [lockScreenState]: the dishes'
 * prices include tax; [showLoading]: the order is being loaded again.
 */
@Composable
fun ManualOrderPriceSummary(
    selectedNumber: Int,
    totalPrice: Long,
    refreshing: Boolean,
    onRefresh: () -> Unit,
    preAuthAmount: Long?,
    dualPriceFareList: List<DualPriceFareModel>?,
    orderDetail: OrderDetailModel?,
    lockScreenState: Boolean,
    showLoading: Boolean,
) {
    Column(
        modifier = Modifier.fillMaxWidth().background(AppColors.background()).padding(horizontal = 20.dp, vertical = 8.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().clickableNoIndication { onRefresh() },
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = stringResource(R.string.order_total_amount) + " (" + selectedNumber + ")",
                modifier = Modifier.weight(1f),
                style = AppTypography.body().copy(color = AppColors.textPrimary()),
            )
            Text(
                text = if (showLoading) "…" else MoneyFormatter.formatMoney(totalPrice),
                style = AppTypography.title().copy(color = AppColors.textPrimary()),
            )
        }
        if (!refreshing) {
            val fare = orderDetail?.fare
            if (fare != null) {
                SummaryLine(stringResource(R.string.order_dishes_total) + if (lockScreenState) " *" else "", fare.dishes_total ?: 0L)
                if ((fare.package_fee ?: 0L) != 0L) SummaryLine(stringResource(R.string.order_package_fee), fare.package_fee ?: 0L)
                if (fare.receivable_total != fare.unpaid_total) SummaryLine(stringResource(R.string.order_receivable_total), fare.receivable_total)
            }
        }
        preAuthAmount?.let { SummaryLine(stringResource(R.string.bar_tab_pre_auth_amount), it) }
        dualPriceFareList?.forEach { SummaryLine(it.type, it.unpaid_total) }
    }
}

/** The order's amounts without fee lines: dishes, amount to pay, pre-auth and cash / card amounts. */
@Composable
fun ManualOrderPriceSummaryCompact(
    totalNumber: Int,
    totalPrice: Long,
    preAuthAmount: Long?,
    dualPriceFareList: List<DualPriceFareModel>?,
) = ManualOrderPriceSummary(
    selectedNumber = totalNumber,
    totalPrice = totalPrice,
    refreshing = true,
    onRefresh = {},
    preAuthAmount = preAuthAmount,
    dualPriceFareList = dualPriceFareList,
    orderDetail = null,
    lockScreenState = false,
    showLoading = false,
)

@Composable
private fun SummaryLine(label: String, amount: Long) {
    Row(modifier = Modifier.fillMaxWidth()) {
        Text(text = label, modifier = Modifier.weight(1f), style = AppTypography.body().copy(color = AppColors.textSecondary()))
        Text(text = MoneyFormatter.formatMoney(amount), style = AppTypography.body().copy(color = AppColors.textSecondary()))
    }
}
