package printer

import android.content.Context
import android.hardware.usb.UsbDevice
import printer.tag.UsbPermissionHelper

/** Asks for the USB permission of a label printer (UsbPermissionHelper), as the add page calls it. */
object LoadingIndicators {
    fun requestUsbPermission(context: Context, device: UsbDevice? = null) =
        UsbPermissionHelper.requestPermission(context, device = device)
}
