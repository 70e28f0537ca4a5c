package usbprinter

import android.hardware.usb.UsbDevice
import printer.tag.UsbDeviceUtils

/** The serial number of a USB printer (UsbDeviceUtils.getSerial), as the printer setting page reads it. */
object UsbDeviceInfo {
    fun getSerialNumber(device: UsbDevice): String? = UsbDeviceUtils.getSerial(device)
}
