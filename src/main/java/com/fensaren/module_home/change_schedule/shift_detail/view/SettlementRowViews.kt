package com.fensaren.module_home.change_schedule.shift_detail.view

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Checkbox
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.fensaren.data.change_schedule.model.SettleItem
import com.fensaren.data.change_schedule.model.UnSettledTransactionModel
import com.fensaren.data.checkout.model.PayDeviceListItemModel
import com.fensaren.module_home.R
import com.fensaren.module_home.change_schedule.view_model.ShiftViewModel
import theme.AppTypography

/*
 * Rows and chips of the settlement lists, named as their builders call them.
 */

private val OnlineColor = Color(0xFF00B578)
private val OfflineColor = Color(0xFF86909C)

/** A terminal's name with its online dot. */
@Composable
fun DeviceLabel(text: String, isConnected: Boolean) {
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        Box(Modifier.size(8.dp).background(if (isConnected) OnlineColor else OfflineColor, CircleShape))
        Text(text = text, maxLines = 1, overflow = TextOverflow.Ellipsis, style = AppTypography.body())
    }
}

@Composable
fun deviceLabel(text: String, isConnected: Boolean) = DeviceLabel(text, isConnected)

/** A checked terminal as a chip. */
@Composable
fun DeviceChip(text: String, isOnline: Boolean) {
    Box(Modifier.background(Color(0xFFF2F3F5), CircleShape).padding(horizontal = 10.dp, vertical = 4.dp)) {
        DeviceLabel(text, isOnline)
    }
}

/** A terminal with its connection (or "testing" while the test runs). */
@Composable
fun DeviceRowTestConnect(deviceType: String, isConnected: Boolean?, isTesting: Boolean) {
    Row(Modifier.fillMaxWidth().padding(vertical = 8.dp), horizontalArrangement = Arrangement.SpaceBetween) {
        Text(text = deviceType, style = AppTypography.body())
        Text(
            text = when {
                isTesting -> "…"
                isConnected == true -> stringResource(R.string.payment_connected)
                else -> stringResource(R.string.payment_disconnected)
            },
            style = AppTypography.body(),
        )
    }
}

/** "name(id)", or the id alone. */
fun PayDeviceListItemModel.getDeviceLabel(): String =
    if (name.isNullOrEmpty()) device_id else "$name($device_id)"

/** Content type of a terminal row in the lazy lists. */
fun DefaultContentType(device: PayDeviceListItemModel): Any = "device"

/** One terminal's batch result. */
@Composable
fun SettleItemRow(item: SettleItem) = settlementItemCard(item)

/** A transaction status tag. */
@Composable
fun TransactionStatusTag(status: String) = ShiftSettlementStatusTag(status)

/** An unsettled transaction row, highlighted when its terminal is the selected one. */
@Composable
fun UnsettledItem(index: Int, transaction: UnSettledTransactionModel, highlighted: Boolean) {
    Box(Modifier.background(if (highlighted) Color(0xFFE8F3FF) else Color.Transparent)) {
        shiftSettlementListItemView(index, transaction)
    }
}

@Composable
fun settlementRow(item: UnSettledTransactionModel, highlighted: Boolean) {
    UnsettledItem(0, item, highlighted)
}

/** A terminal of the settle dialog: check box, name, online state, count and amount. */
@Composable
fun SettlementDeviceItem(
    id: String,
    online: Boolean,
    num: String,
    amount: String,
    index: Int,
    isChecked: MutableState<Boolean>,
    shiftViewModel: ShiftViewModel,
    showStatus: Boolean,
) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Checkbox(checked = isChecked.value, onCheckedChange = {
            isChecked.value = it
            shiftViewModel.updateCheckedPayDeviceTotal()
        })
        Text(text = "${index + 1}", modifier = Modifier.width(24.dp))
        Column(Modifier.weight(1f)) {
            Text(text = id, style = AppTypography.body())
            if (showStatus) {
                Text(text = stringResource(if (online) R.string.payment_connected else R.string.payment_disconnected))
            }
        }
        Text(text = num, modifier = Modifier.width(60.dp))
        Text(text = amount, modifier = Modifier.width(120.dp))
    }
}

/** A terminal in the settlement's terminal row. */
@Composable
fun ShiftDeviceItem(device: PayDeviceListItemModel) = DeviceChip(device.getDeviceLabel(), false)

/** "More" after the first terminals; opens the full list. */
@Composable
fun ShiftDeviceMoreItem(dialogState: MutableState<Boolean>) {
    Icon(
        imageVector = Icons.Default.MoreVert,
        contentDescription = "More",
        modifier = Modifier.size(30.dp).clickable { dialogState.value = true },
    )
}

/** Terminals as a list; a tap passes the terminal on. */
@Composable
fun PayDeviceListContent(deviceList: List<PayDeviceListItemModel>, onDeviceClick: (PayDeviceListItemModel) -> Unit, modifier: Modifier = Modifier) {
    Column(modifier) {
        deviceList.forEach { device ->
            Box(Modifier.fillMaxWidth().clickable { onDeviceClick(device) }.padding(vertical = 8.dp)) {
                DeviceLabel(device.getDeviceLabel(), false)
            }
        }
    }
}

/** Top bar of the DeJaVoo / Stripe settlement lists (the common one). */
@Composable
fun deJaVooTopView() = ShiftSettlementListTopView()

@Composable
fun topView() = ShiftSettlementListTopView()

@Composable
fun shiftSettlementListTopView() = ShiftSettlementListTopView()
