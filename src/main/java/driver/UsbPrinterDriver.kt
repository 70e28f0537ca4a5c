/*
 * Opens a USB receipt printer found by the vendor and product ids in sn, keeps the open port, and
 * writes bytes to it in chunks. connect must succeed before setWriteData, and release closes the
 * port so the next connect starts fresh.
 */
package driver

import channel.TspChannelFactory
import com.blankj.utilcode.util.Utils
import net.posprinter.status.PortStatus
import printer.tag.UsbDeviceFinder
import printer.tag.parseUsbIds

/**
 * A universal receipt printer on USB; sn is "vendorId_productId".
 */
class UsbPrinterDriver(private val sn: String) : PrinterDriver() {

    private var port: TspChannelFactory.UsbPort? = null

    override val isConnected: Boolean
        get() = port?.isConnected == true

    /**
     * Looks the device up by its ids on every call; when no matching device is found, onFail runs
     * and the current port is left as it was.
     */
    override fun connect(onSuccess: () -> Unit, onFail: () -> Unit) {
        TspChannelFactory.init(Utils.getApp())
        val (vendorId, productId) = parseUsbIds(sn)
        val device = UsbDeviceFinder().findDevice(vendorId, productId)
        if (device == null) {
            onFail()
            return
        }
        val newPort = TspChannelFactory.UsbPort()
        newPort.syncMode = true
        val result = newPort.openPort(device.deviceName)
        // Only a successful open replaces port, so a failed attempt does not make isConnected
        // true.
        if (result.status == PortStatus.OpenPortSuccess) {
            port = newPort
            onSuccess()
        } else {
            onFail()
        }
    }

    override fun setWriteData(data: ByteArray) {
        // Writing before a successful connect throws. Any write status other than WriteDataSuccess
        // throws with the port's message, so callers see failures as exceptions.
        val current = port ?: throw IllegalStateException("USB printer $sn is not connected")
        val result = current.writeChunked(data)
        if (result.status != PortStatus.WriteDataSuccess) {
            throw IllegalStateException(result.message)
        }
    }

    override fun release() {
        port?.closePort()
        port = null
    }
}
