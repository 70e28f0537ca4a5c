/*
 * Supplies a fixed list of five payment devices built in code, none of them marked as currently
 * paired. Both the function and the property build a new list on every call, so no two callers
 * share one list instance.
 */
package com.fensaren.module_home.change_schedule.shift_detail.view

import com.fensaren.data.checkout.model.PayDeviceListItemModel

object PayDeviceSampleData {

    /**
     * The property sampleDevices compiles to a JVM getter named getSampleDevices, so this function
     * needs another JVM name to avoid a signature clash.
     */
    @JvmName("getSampleDevicesFn")
    fun getSampleDevices(): List<PayDeviceListItemModel> {
        // Only the third device has isClickable set to false, and the serials and names vary in
        // length, several of them long.
        return listOf(

            PayDeviceListItemModel(
                deviceSerialNo = "SN-NEXUS-FRONT-DESK-TERMINAL-001A",
                isCurrentPaired = false,
                deviceName = "Front Counter Register — Main Dining Long Label",
                isClickable = true
            ),

            PayDeviceListItemModel(
                deviceSerialNo = "SN-BAR-TAP-002-VERY-LONG-SERIAL",
                isCurrentPaired = false,
                deviceName = "Bar Station POS (North Wing Extended Name)",
                isClickable = true
            ),

            PayDeviceListItemModel(
                deviceSerialNo = "SN-KDS-PICKUP-003",
                isCurrentPaired = false,
                deviceName = "Kitchen Expediter KDS-Integrated Reader",
                isClickable = false
            ),

            PayDeviceListItemModel(
                deviceSerialNo = "SN-PATIO-OUTDOOR-004",
                isCurrentPaired = false,
                deviceName = "Outdoor Patio Mobile Terminal Unit",
                isClickable = true
            ),

            PayDeviceListItemModel(
                deviceSerialNo = "SN-BACK-OFFICE-005",
                isCurrentPaired = false,
                deviceName = "Back Office / Manager Override Station",
                isClickable = true
            )
        )
    }

    val sampleDevices: List<PayDeviceListItemModel>
        get() = getSampleDevices()
}
