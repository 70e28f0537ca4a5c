/*
 * Draws one settlement row for the device at a given index by passing its fields to
 * `SettlementDeviceItem`, along with the view model, index and `showStatus`. Devices with no
 * transaction count are skipped.
 */
package com.fensaren.module_home.change_schedule.shift_detail.view

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import com.fensaren.data.checkout.model.PayDeviceListItemModel
import com.fensaren.module_home.change_schedule.view_model.ShiftViewModel
import app.util.AmountFormatter

class DeviceListItemContent(
    private val items: List<PayDeviceListItemModel>,
    private val shiftViewModel: ShiftViewModel,
    private val showStatus: Boolean,
    private val dirty: Int,
) :
    @Composable (LazyItemScope, Int, Composer, Int) -> Unit {
    @Composable
    override fun invoke(
        p1: LazyItemScope,
        p2: Int,
        p3: Composer,
        p4: Int
    ) {
        val item = items[p2]
        // A null count becomes "", so it takes the same early return as an empty count. The test
        // compares strings, so only exactly "" or "0" is skipped.
        val count = item.transactionCount ?: ""
        // Devices without transactions are not listed
        if (count == "" || count == "0"){
            // Returning early emits nothing, so this index takes up no visible space in the list.
            return
        }
        SettlementDeviceItem(
            id = if (item.name.isNullOrEmpty()) item.device_id else item.name + "\n" + item.device_id,
            online = item.isConnect == true,
            num = item.transactionCount ?: "",
            amount = AmountFormatter.format(item.transactionAmount ?: 0L) ,
            index = p2,
            isChecked = item.isCheck,
            shiftViewModel = shiftViewModel,
            showStatus = showStatus
        )
    }
}
