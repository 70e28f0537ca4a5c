package com.fensaren.module_home.change_schedule.shift_detail.view

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.fensaren.data.checkout.model.PayDeviceListItemModel
import com.fensaren.module_common.ext.clickableNoIndication
import com.fensaren.module_home.R
import com.fensaren.module_home.change_schedule.view_model.ShiftViewModel
import com.fensaren.module_common.ext.isTrue
import theme.AppColors2
import theme.AppTypography

/**
 * Header bar for the settlement list: title at the start, two action entries pushed to the end,
 * and a divider underneath.
 */
@Composable
fun SunbayShiftSettlementListTopView() {
    // viewModel() returns the instance scoped to the nearest ViewModelStoreOwner, so any other
    // composable under the same owner gets this same ShiftViewModel.
    val settlementViewModel = androidx.lifecycle.viewmodel.compose.viewModel<ShiftViewModel>()
    Column(
        modifier = Modifier
            .background(Color.White)
            .fillMaxWidth(),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 16.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {

            // The 14.dp vertical padding here and on both action labels gives every item the same
            // height, so they line up under Alignment.Top.
            Text(
                text = stringResource(R.string.end_transaction_settlement),
                modifier = Modifier.padding(vertical = 14.dp),
                style = AppTypography.title().copy(color = AppColors2.textPrimary()),
            )

            // The weighted spacer takes all leftover width, which keeps the action entries at the
            // end of the row on any screen width.
            Spacer(modifier = Modifier.weight(1f))

            Row {
                Row(
                    modifier = Modifier
                        .clickableNoIndication(
                            onClick = {},
                        )
                        .padding(horizontal = 12.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The label beside the icon already names the action, so the icon is left out
                    // of accessibility.
                    Image(
                        painter = painterResource(id = R.drawable.ic_settlement_history),
                        contentDescription = null,
                    )
                    Text(
                        text = stringResource(R.string.settlement_settlement_record),
                        modifier = Modifier.padding(vertical = 14.dp),
                        textAlign = TextAlign.Center,
                        style = AppTypography.body().copy(color = AppColors2.textSecondary()),
                    )
                }

                Row(
                    modifier = Modifier
                        .clickableNoIndication(
                            onClick = {},
                        )
                        .padding(horizontal = 12.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Image(
                        painter = painterResource(id = R.drawable.ic_settlement_history),
                        contentDescription = null,
                    )
                    Text(
                        text = stringResource(R.string.settlement_history),
                        modifier = Modifier.padding(vertical = 14.dp),
                        textAlign = TextAlign.Center,
                        style = AppTypography.body().copy(color = AppColors2.textSecondary()),
                    )
                }
            }
        }

        Divider(
            modifier = Modifier
                .fillMaxWidth()
                .height(1.dp),
            color = AppColors2.divider(),
        )
    }
}

// Shows "name(device_id)" when the device has a name, otherwise just the device id.
private fun formatDeviceLabel(
    item: PayDeviceListItemModel,
): String = if (item.name?.isNotEmpty().isTrue) {
    "${item.name}(${item.device_id})"
} else {
    // A null name becomes false through isTrue, so null and empty names both fall back to the bare
    // id; name "POS" with id "A1" gives "POS(A1)".
    item.device_id
}
