/*
 * Merges per-device transaction statistics into a device list by matching deviceId to device_id,
 * returning a copy of each device in the same order.
 */
package com.fensaren.module_home.change_schedule.view_model

import com.fensaren.data.change_schedule.model.DeviceTransaction
import com.fensaren.data.checkout.model.PayDeviceListItemModel

/**
 * 把交易統計 merge 進裝置清單
 */
internal class DeviceTransactionMerger :
    suspend (List<PayDeviceListItemModel>, List<DeviceTransaction>) -> List<PayDeviceListItemModel> {
    override suspend fun invoke(
        devices: List<PayDeviceListItemModel>,
        transactions: List<DeviceTransaction>
    ): List<PayDeviceListItemModel> {
        return devices.map { device ->
            val transaction = transactions.find { it.deviceId == device.device_id }
            device.copy(
                deviceName = transaction?.deviceName,
                transactionAmount = transaction?.transactionAmount ?: 0L,
                transactionCount = transaction?.transactionCount ?: "0"
            )
        }
    }
}
