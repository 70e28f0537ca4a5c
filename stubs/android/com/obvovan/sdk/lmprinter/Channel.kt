// Stand-in for the Brother label-printer SDK's Channel (renamed com.obvovan.sdk.lmprinter; the SDK
// is a local AAR, not served): how a printer is reached. A Wi-Fi channel's channelInfo is the
// printer's IP address.
package com.obvovan.sdk.lmprinter

import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.hardware.usb.UsbManager

class Channel private constructor(
    val channelType: ChannelType,
    val channelInfo: String,
    val extraInfo: Map<ExtraInfoKey, String> = emptyMap(),
    internal val usbManager: UsbManager? = null,
    internal val bluetoothAdapter: BluetoothAdapter? = null,
) {
    /** channelInfo of a Wi-Fi channel: the printer's IP address. */
    val ipAddress: String
        get() = channelInfo

    enum class ChannelType {
        Bluetooth,
        Wifi,
        USB,
        BluetoothLowEnergy,
    }

    enum class ExtraInfoKey {
        ModelName,
        SerialNubmer,
        MACAddress,
        NodeName,
        Location,
    }

    companion object {
        @JvmStatic
        fun newWifiChannel(ipAddress: String) = Channel(ChannelType.Wifi, ipAddress)

        @JvmStatic
        fun newUsbChannel(usbManager: UsbManager) = Channel(ChannelType.USB, "", usbManager = usbManager)

        @JvmStatic
        fun newBluetoothChannel(macAddress: String, adapter: BluetoothAdapter?) =
            Channel(ChannelType.Bluetooth, macAddress, bluetoothAdapter = adapter)

        @JvmStatic
        fun newBluetoothLowEnergyChannel(localName: String, context: Context, adapter: BluetoothAdapter?) =
            Channel(ChannelType.BluetoothLowEnergy, localName, bluetoothAdapter = adapter)

        internal fun found(type: ChannelType, info: String, extra: Map<ExtraInfoKey, String>) = Channel(type, info, extra)
    }
}
