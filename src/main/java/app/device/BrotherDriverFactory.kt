/*
 * Turns an integer connection code into an SDK channel type, builds the matching Channel from
 * Android system services and the given connection string, and has the SDK generator open it.
 * openPrinterChannel calls createChannel, which fetches the Bluetooth adapter for the Bluetooth
 * variants.
 */
package app.device

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.Context
import android.hardware.usb.UsbManager
import com.obvovan.sdk.lmprinter.Channel
import com.obvovan.sdk.lmprinter.PrinterDriverGenerateResult
import com.obvovan.sdk.lmprinter.PrinterDriverGenerator

object BrotherDriverFactory {
    fun openPrinterChannel(context: Context, connectType: Int, connectInfo: String): PrinterDriverGenerateResult {
        // Codes 1, 2 and 3 pick USB, Bluetooth and Wi-Fi; any other code, such as 0 or 4, falls
        // back to Bluetooth, so BluetoothLowEnergy is never chosen from here.
        val type = when (connectType) {
            1 -> Channel.ChannelType.USB
            2 -> Channel.ChannelType.Bluetooth
            3 -> Channel.ChannelType.Wifi
            else -> Channel.ChannelType.Bluetooth
        }
        val channel = createChannel(context, type, connectInfo)
        return PrinterDriverGenerator.openChannel(channel)
    }

    fun createChannel(context: Context, channelType: Channel.ChannelType, channelInfo: String): Channel? =
        when (channelType) {
            // The USB branch ignores channelInfo and uses the USB manager; the other branches pass
            // the string straight to the SDK factory, and unlisted types yield null.
            Channel.ChannelType.USB -> {
                val usbManager = context.getSystemService(Context.USB_SERVICE) as UsbManager
                Channel.newUsbChannel(usbManager)
            }

            Channel.ChannelType.Wifi -> Channel.newWifiChannel(channelInfo)
            Channel.ChannelType.Bluetooth -> Channel.newBluetoothChannel(channelInfo, getBluetoothAdapter(context))
            Channel.ChannelType.BluetoothLowEnergy -> Channel.newBluetoothLowEnergyChannel(
                channelInfo,
                context,
                getBluetoothAdapter(context)
            )

            else -> null
        }

    private fun getBluetoothAdapter(context: Context): BluetoothAdapter? = (context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
}
