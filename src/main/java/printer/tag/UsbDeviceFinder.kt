package printer.tag

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import android.os.Build
import com.blankj.utilcode.util.Utils

/**
 * Finds attached USB devices. A USB printer's sn is "vendorId_productId" (UsbDeviceUtils.getSerial).
 */
class UsbDeviceFinder {

    fun findDevices(context: Context): List<UsbDevice>? {
        val manager = context.getSystemService(Context.USB_SERVICE) as? UsbManager ?: return null
        return manager.deviceList.values.toList()
    }

    fun findDevice(vendorId: Int, productId: Int): UsbDevice? {
        return findDevices(Utils.getApp())?.firstOrNull { it.vendorId == vendorId && it.productId == productId }
    }
}

/**
 * The vendor and product ids of a USB printer sn ("vendorId_productId"); (-1, -1) when it is not one.
 */
fun parseUsbIds(sn: String): Pair<Int, Int> {
    val parts = sn.split("_")
    val vendorId = parts.getOrNull(0)?.toIntOrNull() ?: -1
    val productId = parts.getOrNull(1)?.toIntOrNull() ?: -1
    return vendorId to productId
}

object UsbDeviceUtils {
    fun getSerial(device: UsbDevice): String? = "${device.vendorId}_${device.productId}"
}

/**
 * Asks the user for access to attached USB devices: the given device, or every device of the given
 * vendor, or every attached device.
 */
object UsbPermissionHelper {
    const val ACTION_USB_PERMISSION = "com.fensaren.orderpin.USB_PERMISSION"

    fun requestPermission(context: Context, vendorId: Int? = null, device: UsbDevice? = null) {
        val manager = context.getSystemService(Context.USB_SERVICE) as? UsbManager ?: return
        val devices = when {
            device != null -> listOf(device)
            vendorId != null -> manager.deviceList.values.filter { it.vendorId == vendorId }
            else -> manager.deviceList.values.toList()
        }
        val flags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_MUTABLE else 0
        devices.filterNot { manager.hasPermission(it) }.forEach {
            val intent = PendingIntent.getBroadcast(
                context, 0, Intent(ACTION_USB_PERMISSION).setPackage(context.packageName), flags
            )
            manager.requestPermission(it, intent)
        }
    }
}
