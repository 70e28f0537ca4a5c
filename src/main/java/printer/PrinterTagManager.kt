package printer

import android.content.Context
import kotlinx.coroutines.flow.MutableStateFlow
import printer.tag.UsbDeviceFinder
import printer.tag.UsbDeviceUtils

/**
 * The USB devices attached to this device ("vendorId_productId"), read again on every USB attach
 * or detach, so the label (tag) printer pages list and reconnect what is plugged in.
 */
object PrinterTagManager {
    val attachedDevices = MutableStateFlow<List<String>>(emptyList())

    fun update(context: Context) {
        attachedDevices.value = UsbDeviceFinder().findDevices(context)
            ?.mapNotNull { UsbDeviceUtils.getSerial(it) }
            ?: emptyList()
    }
}

/** The manifest's USB receiver: every USB attach/detach refreshes the attached devices. */
object PrinterTagHelper {
    fun handleUsbEvent(context: Context) = PrinterTagManager.update(context)
}
