/*
 * Adds one row per selected device from the shift view model to a lazy list, with the device label
 * on the left and its connection status on the right. The class holds the view model and is itself
 * a LazyListScope builder, so the rows follow whatever selectedDevices holds when the lazy content
 * is built.
 */
package com.fensaren.module_home.change_schedule.shift_detail.view

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.fensaren.module_home.R
import com.fensaren.module_home.change_schedule.view_model.ShiftViewModel

import extensions.isTrue
import theme.AppColors
import theme.AppTypography

/**
 * Sunbay device section content with device list.
 */
fun SunbayDevicesContent.addDeviceItems(lazyColumn: LazyListScope) {
    lazyColumn.items(this.model.selectedDevices) { device ->
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 6.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // A non-empty name and device_id 42 give "name(42)"; a null or empty name falls back
            // to the id alone.
            val devicesName = if (device.name.isNullOrEmpty().not()) {
                "${device.name}(${device.device_id})"
            } else {
                "${device.device_id}"
            }
            Text(
                text = devicesName,
                style = AppTypography.bodyMedium().copy(color = AppColors.textPrimary()),
            )

            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Anything isTrue does not accept shows the disconnected text.
                val paymentStatus = if (device.isConnect.isTrue()) {
                    stringResource(R.string.payment_connected)
                } else {
                    stringResource(R.string.payment_disconnected)
                }
                // The status keeps the default text color at a fixed 12sp, unlike the themed
                // device label.
                Text(
                    text = paymentStatus,
                    fontSize = 12.sp,
                )
            }
        }
    }
}

class SunbayDevicesContent(val model: ShiftViewModel) : (LazyListScope) -> Unit {
    override fun invoke(lazyColumn: LazyListScope) {
        addDeviceItems(lazyColumn)
    }
}
