/*
 * Rebuilds the view model's payDeviceItems from each emitted device list, keeping every device
 * except stripe or sunbay ones whose device_id differs from the repository's default pay WAN
 * device.
 */
package com.fensaren.module_home.change_schedule.view_model

import com.fensaren.data.checkout.model.PayDeviceListItemModel
import kotlinx.coroutines.flow.FlowCollector

/**
 * 蒐集裝置清單的 collector
 */
internal class DeviceListCollector(
    private val viewModel: ShiftViewModel
) : FlowCollector<List<PayDeviceListItemModel>> {

    override suspend fun emit(value: List<PayDeviceListItemModel>) {
        // Clearing first makes each emission replace the list instead of appending to it.
        viewModel.payDeviceItems.clear()
        val defaultDeviceId = viewModel.checkoutRepository.getDefaultPayWanDevice()

        value.forEach { device ->
            // stripe / sunbay 裝置只保留預設裝置
            if ((device.platform != "stripe" && device.platform != "sunbay") ||
                device.device_id == defaultDeviceId
            ) {
                viewModel.payDeviceItems.add(device)
            }
        }
    }
}
