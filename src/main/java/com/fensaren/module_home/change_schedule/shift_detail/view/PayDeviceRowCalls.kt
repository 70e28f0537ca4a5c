package com.fensaren.module_home.change_schedule.shift_detail.view

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.fensaren.data.change_schedule.model.SettleItem
import com.fensaren.data.change_schedule.model.UnSettledTransactionModel
import com.fensaren.data.checkout.model.PayDeviceListItemModel
import com.fensaren.module_home.change_schedule.view_model.ShiftViewModel

/*
 * The names the settlement device lists read a pay device (terminal) by.
 */

/** The selected-device rows read the device itself under this name. */
internal val PayDeviceListItemModel.payDeviceModel: PayDeviceListItemModel
    get() = this

internal val PayDeviceListItemModel.isConnected: Boolean
    get() = isConnect == true

/** A terminal's totals in the current settlement. */
data class DeviceShiftTotals(
    val transaction_count: Int,
    val all_transaction_amount: Long,
)

/** The totals of the transaction record matched to the device (ShiftViewModel's device/transaction join). */
internal val PayDeviceListItemModel.shiftInfo: DeviceShiftTotals?
    get() = transactionRequest?.let {
        DeviceShiftTotals(it.transactionCount.toIntOrNull() ?: 0, it.transactionAmount)
    }

/** The totals merged into the device itself (DeviceTransactionMerger); null until a merge ran. */
internal val PayDeviceListItemModel.settlementShiftTotalInfo: DeviceShiftTotals?
    get() = if (transactionCount == null && transactionAmount == null) null else DeviceShiftTotals(
        transactionCount?.trim()?.toIntOrNull() ?: 0,
        transactionAmount ?: 0L,
    )

/** [deviceRow] with the parameter names the indexed device list passes (deviceId = the row index). */
@Composable
fun deviceRow(
    name: String,
    count: String,
    amount: String,
    isConn: Boolean,
    deviceId: Int,
    isChecked: MutableState<Boolean>,
    shiftViewModel: ShiftViewModel,
) = deviceRow(
    deviceName = name,
    isConnected = isConn,
    transactions = count,
    amount = amount,
    index = deviceId,
    isChecked = isChecked,
    viewModel = shiftViewModel,
)

/** [statusItem] as the device rows builder calls it (isConnect = the terminal's connection state). */
@Composable
fun statusItem(isConnect: Boolean, text: String) = statusItem(text = text, is_success = isConnect)

/** One selected terminal in the settlement's device row: "name(device_id)" or the bare id, with its connection state. */
@Composable
fun itemView(index: Int, item: PayDeviceListItemModel) {
    statusItem(
        text = if (item.name.isNullOrEmpty()) item.device_id else "${item.name}(${item.device_id})",
        isConnect = item.isConnect == true,
    )
}

/** [settlementListItemView] with the names the unsettled list builder passes (showBottomSpace = the current device's row). */
@Composable
fun settlementListItemView(data: UnSettledTransactionModel, index: Int, showBottomSpace: Boolean) =
    settlementListItemView(i = index, item = data, isCurrentDevice = showBottomSpace)

/** The Sunbay settlement result rows, one per settled terminal. */
fun LazyListScope.settleItems(items: List<SettleItem>) {
    items(items) { SunbaySettlementResultItemRow(it) }
}
