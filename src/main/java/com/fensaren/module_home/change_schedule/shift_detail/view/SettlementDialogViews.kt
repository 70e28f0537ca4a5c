package com.fensaren.module_home.change_schedule.shift_detail.view

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.AlertDialog
import androidx.compose.material.Button
import androidx.compose.material.Divider
import androidx.compose.material.Icon
import androidx.compose.material.OutlinedButton
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.common.util.MoneyFormatter
import app.util.DateFormatter
import com.fensaren.data.change_schedule.model.BillTradeInfo
import com.fensaren.data.change_schedule.model.SettleItem
import com.fensaren.data.checkout.model.PayDeviceListItemModel
import com.fensaren.module_home.R
import com.fensaren.module_home.change_schedule.view_model.ShiftViewModel
import theme.AppTypography

/*
 * Small pieces of the settlement lists and their dialogs, named as the list views call them.
 */

/** A thin line between rows (horizontal) or columns (vertical). */
@Composable
fun SettlementDivider(isVertical: Boolean) {
    if (isVertical) {
        Box(Modifier.width(1.dp).fillMaxHeight().background(Color(0xFFE5E6EB)))
    } else {
        Divider(color = Color(0xFFE5E6EB))
    }
}

/** The checked terminals, one row each. */
@Composable
fun SunbayDevicesViewItems(shiftViewModel: ShiftViewModel) {
    LazyColumn(modifier = Modifier.padding(16.dp)) {
        items(shiftViewModel.getSelectedDevices()) { device ->
            Text(text = device.name ?: device.device_id, modifier = Modifier.padding(vertical = 6.dp))
        }
    }
}

/** Chips of the checked terminals in one row. */
@Composable
fun SunbaySettlementDeviceFlowRow(items: List<PayDeviceListItemModel>, modifier: Modifier = Modifier) {
    Row(modifier = modifier, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        items.forEach { device ->
            Text(
                text = device.name ?: device.device_id,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.background(Color(0xFFF2F3F5), CircleShape).padding(horizontal = 10.dp, vertical = 4.dp),
            )
        }
    }
}

/** The "more" mark after the chips; the icon is drawn locally (no image is loaded). */
@Composable
fun MasksImageMoreView(iconUrl: String, forceShow: Boolean, modifier: Modifier = Modifier) {
    if (forceShow) {
        Icon(imageVector = Icons.Default.MoreVert, contentDescription = null, modifier = modifier)
    }
}

/** The checked terminals (first three, then a "more" mark opening the full list). */
@Composable
fun SelectedDeviceListView(list: List<PayDeviceListItemModel>, onMoreClick: () -> Unit, modifier: Modifier = Modifier) {
    Row(modifier = modifier, horizontalArrangement = Arrangement.End, verticalAlignment = Alignment.CenterVertically) {
        SunbaySettlementDeviceFlowRow(list.take(3))
        if (list.size > 3) {
            Box(modifier = Modifier.clickable(onClick = onMoreClick).padding(start = 8.dp)) {
                MasksImageMoreView(iconUrl = "", forceShow = true, modifier = Modifier.size(30.dp))
            }
        }
    }
}

/** One bill of the Sunbay list: its number, bill no., table, amount, tips and time. */
@Composable
fun SunbayShiftSettlementListItemView(number: String, tradeInfo: BillTradeInfo) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = 10.dp, horizontal = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text(text = number, modifier = Modifier.width(40.dp))
        Text(text = tradeInfo.bill_no, modifier = Modifier.weight(1f))
        Text(text = tradeInfo.table_num.orEmpty(), modifier = Modifier.weight(1f))
        Text(text = MoneyFormatter.formatMoney(tradeInfo.amount), modifier = Modifier.weight(1f))
        Text(text = MoneyFormatter.formatMoney(tradeInfo.tips), modifier = Modifier.weight(1f))
        Text(text = DateFormatter.format(tradeInfo.checkout_time, "yyyy-MM-dd HH:mm"), modifier = Modifier.weight(1f))
    }
}

/** Cancel and "settle" under the Sunbay list; settle asks to confirm first. */
@Composable
fun SettlementActionsBar(onDismiss: () -> Unit) {
    val viewModel: ShiftViewModel = viewModel()
    Row(
        modifier = Modifier.fillMaxWidth().padding(12.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp, Alignment.End),
    ) {
        OutlinedButton(onClick = onDismiss) { Text(text = stringResource(R.string.common_cancel)) }
        Button(
            onClick = { viewModel.shiftState.value = true },
            modifier = Modifier.testTag("settlement_settle"),
        ) { Text(text = stringResource(R.string.end_batch_settlement)) }
    }
}

/** Asks to confirm the terminal batch. */
@Composable
fun confirmSettlementDialog(onConfirm: () -> Unit, onDismiss: () -> Unit) {
    AlertDialog(
        onDismissRequest = onDismiss,
        text = { Text(text = stringResource(R.string.end_batch_settlement)) },
        confirmButton = {
            Button(onClick = onConfirm, modifier = Modifier.testTag("settlement_confirm")) {
                Text(text = stringResource(R.string.common_confirm))
            }
        },
        dismissButton = {
            OutlinedButton(onClick = onDismiss) { Text(text = stringResource(R.string.common_cancel)) }
        },
    )
}

/** Same confirmation for the WalLee list (close = dismiss). */
@Composable
fun settlementConfirmDialog(onClose: () -> Unit, onConfirm: () -> Unit) {
    confirmSettlementDialog(onConfirm = onConfirm, onDismiss = onClose)
}

/** Result of each terminal's batch. */
@Composable
fun SettleItemResultListView(items: List<SettleItem>, onDismiss: () -> Unit) {
    AlertDialog(
        onDismissRequest = onDismiss,
        text = { ResultDialogContent(items.size > 1, items, onDismiss) },
        confirmButton = {
            Button(onClick = onDismiss) { ShiftDetailIcons.gotItButtonContent(this) }
        },
    )
}

/** Result of the batch after an upload. */
@Composable
fun UploadSettleItemListView(items: List<SettleItem>, onDismiss: () -> Unit) {
    SettleItemResultListView(items, onDismiss)
}

/** The result rows: one card per terminal (a single result shows just its card). */
@Composable
fun ResultDialogContent(isBatchSettlePos: Boolean, items: List<SettleItem>, onDismiss: () -> Unit) {
    Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        if (isBatchSettlePos) {
            Text(text = stringResource(R.string.end_batch_settlement), style = AppTypography.title())
        }
        items.forEach { settlementItemCard(it) }
    }
}

/** Title of the WalLee settlement list. */
@Composable
fun WalLeeShiftListTopView() {
    Text(
        text = stringResource(R.string.end_batch_settlement),
        style = AppTypography.title(),
        modifier = Modifier.fillMaxWidth().height(56.dp).padding(16.dp),
    )
}

@Composable
fun WalLeeCloseIcon() {
    Icon(imageVector = Icons.Default.Close, contentDescription = "Close", tint = Color.White)
}

/** A transaction status as a tag. */
@Composable
fun settlementStatusTag(status: String) {
    ShiftSettlementStatusTag(status)
}

/** Icons and labels of the settlement dialogs. */
object ShiftDetailIcons {
    val closeIconContent: @Composable () -> Unit = {
        Icon(imageVector = Icons.Default.Close, contentDescription = "Close")
    }

    val gotItButtonContent: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.got_it))
    }

    /** The same label where the button's RowScope isn't passed. */
    @Composable
    fun gotItButtonContent() {
        Text(stringResource(R.string.got_it))
    }
}
