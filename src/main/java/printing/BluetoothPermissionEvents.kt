package printing

import events.PrinterEventBus

/** Requests for the Bluetooth permission (PrinterEventBus), as the print jobs view model sends them. */
object BluetoothPermissionEvents {
    val flow get() = PrinterEventBus.bluetoothRequests
}
