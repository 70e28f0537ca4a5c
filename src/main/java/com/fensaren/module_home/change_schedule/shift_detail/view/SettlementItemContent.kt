/*
 * Renders the lazy-list row at an index by building a device label and a connected flag, then
 * passing both to deviceLabel.
 */
package com.fensaren.module_home.change_schedule.shift_detail.view

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.fensaren.data.checkout.model.PayDeviceListItemModel

import util.BooleanUtils

internal class SettlementItemContent(private val items: List<Any>){

    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int)
    {
        // The cast throws if the entry at this index is not a PayDeviceListItemModel.
        val item = items[index] as PayDeviceListItemModel
        val name = item.name
        // A name of "Till" with device_id "A1" gives "Till(A1)"; a null or empty name gives just
        // "A1".
        val deviceName = if(BooleanUtils.isTrue(name?.length?.let { it > 0 }))item.name + "(" + item.device_id + ")" else item.device_id
        val isConnect = BooleanUtils.isTrue(item.isConnect)
        deviceLabel(deviceName,isConnect)
    }
}
