package com.fensaren.module_home.change_schedule.shift_detail.view

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.fensaren.data.change_schedule.model.SettleItem
import theme.AppTextStyles
import theme.StatusColors
import theme.TextColors
import app.common.util.MoneyFormatter

// Draws a single settlement result row: name, count, amount and success or failure status.
@Composable
fun SunbaySettlementResultItemRow(item: SettleItem) {
    // Only the exact, case-sensitive value "success" counts as success; null or any other status
    // renders as a failure.
    val isSuccess = item.settleStatus == "success"
    // Fallback order is name with TPN, then name alone, then TPN alone, then device id. For
    // example, name "A" and TPN "123" give "A(123)".
    val merchantName = when {
        !item.name.isNullOrEmpty() && !item.tpn.isNullOrEmpty() -> "${item.name}(${item.tpn})"
        !item.name.isNullOrEmpty() -> item.name ?: ""
        !item.tpn.isNullOrEmpty() -> item.tpn ?: ""
        // A null or empty device id shows "-", so the cell is never blank.
        item.deviceId.isNullOrEmpty() -> "-"
        else -> item.deviceId ?: ""
    }

    // Column weights 1.6, 0.9, 0.9 and 1.2 sum to 4.6, so the name column gets about 35% of the
    // row width.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 42.dp)
            .padding(horizontal = 16.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Name and TPN, falling back to the device id
        Text(
            text = merchantName,
            modifier = Modifier.weight(1.6f),
            style = AppTextStyles.bodyText().copy(
                color = TextColors.primary()
            )
        )
        // Count
        Text(
            text = (item.settleCount ?: 0).toString(),
            modifier = Modifier.weight(0.9f),
            style = AppTextStyles.bodyText().copy(
                color = TextColors.primary()
            ),
            textAlign = TextAlign.Center
        )
        // Amount
        Text(
            text =  ("${MoneyFormatter.formatMoney(item.settleAmount?.toLong() ?: 0L)}"),
            modifier = Modifier.weight(0.9f),
            style = AppTextStyles.bodyText().copy(
                color = TextColors.primary()
            ),
            textAlign = TextAlign.Center
        )
        // Result with icon
        Row(
            modifier = Modifier.weight(1.2f),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {

            // The text beside the icon states the result, so the icon has no content description.
            Image(
                painter = painterResource(
                    if (isSuccess) com.fensaren.module_home.R.drawable.ic_suc_svg
                    else com.fensaren.module_home.R.drawable.ic_fail_svg
                ),
                contentDescription = null
            )
            Text(
                text = if (isSuccess) {
                    stringResource(com.fensaren.module_home.R.string.common_success)
                } else {
                    // Only a null errMessage falls back to the generic settlement failure text.
                    item.errMessage
                        ?: stringResource(com.fensaren.module_home.R.string.payment_settlement_fail)
                },
                modifier = Modifier.weight(1f),
                style = AppTextStyles.statusText().copy(
                    color = if (isSuccess) TextColors.primary() else StatusColors.error()
                )
            )
        }
    }
}
