/*
 * Draws one device entry of a lazy list. It reads the item at the given index as a
 * PayDeviceListItemModel, builds its display name and formatted amount, and passes them to
 * deviceRow with the connection flag, count and view model.
 */
package com.fensaren.module_home.change_schedule.shift_detail.view

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import app.util.AmountFormatter
import com.fensaren.data.checkout.model.PayDeviceListItemModel
import com.fensaren.module_home.change_schedule.view_model.ShiftViewModel

class DevicesIndexedItem(
    private val items: MutableList<Any?>,
    private val shiftViewModel: ShiftViewModel
) {
    @Composable
    operator fun invoke(
        LazyItemScope: LazyItemScope,
        index: Int
    ) {
        val item = items[index] as PayDeviceListItemModel
        // For name "Till" and device_id "D1" this gives "Till\nD1"; a null or empty name gives
        // just "D1".
        val name =
            if (item.name.isNullOrEmpty()) item.device_id else item.name + "\n" + item.device_id
        // A null amount is formatted as 0.
        val transactionAmount = AmountFormatter.formatAmount(item.transactionAmount ?: 0L)

        // deviceId receives the list index, not the item's device_id.
        deviceRow(
            name = name,
            isConn = item.isConnect == true,
            count = item.transactionCount ?: "",
            amount = transactionAmount,
            deviceId = index,
            isChecked = item.isCheck,
            shiftViewModel = shiftViewModel
        )
    }
}
