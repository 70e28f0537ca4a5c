/*
 * Forwards a Bluetooth printer connection to PrinterService.connectBluetooth, passing the device
 * and both optional callbacks through unchanged.
 */
package connector

import android.bluetooth.BluetoothDevice
import app.bluetooth.PrinterService

/** Connects a bonded Bluetooth printer (PrinterService.connectBluetooth). */
object BluetoothConnector {
    fun connect(device: BluetoothDevice, onFail: (() -> Unit)? = null, onSuccess: (() -> Unit)? = null) =
        PrinterService.connectBluetooth(device, onFail, onSuccess)
}
