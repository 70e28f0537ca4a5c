package com.fensaren.module_home.change_schedule.shift_detail.view

import androidx.compose.runtime.Composable
import com.fensaren.data.checkout.model.PayDeviceListItemModel

/**
 * Renders the per-device status row for every payment device,
 * using the existing [DeviceRowTestConnect] row.
 */
private class DeviceRowContent(
    private val devices: List<PayDeviceListItemModel>
) {

    @Composable
    operator fun invoke() {
        // Each device gets one row, and an empty list renders nothing.
        devices.forEach { device ->
            DeviceRowTestConnect(
                deviceType = device.getDeviceLabel(),
                isConnected = device.isConnect,
                isTesting = false
            )
        }
    }
}
