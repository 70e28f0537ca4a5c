/*
 * Checks that USB attach and detach broadcasts change the scale's connection state and the list of
 * attached devices. Before sign-in the test stores an enabled scale on PORT for this device's id,
 * so the scale is configured but starts disconnected. It then registers a fake USB device with
 * Robolectric's UsbManager shadow, links the serial port and broadcasts the attach. Removing both
 * in the same order and broadcasting the detach must undo it. Each step polls ElectronicScaleState
 * and PrinterTagManager.
 */
package com.fensaren.orderpin.main.ui

import android.content.Context
import android.content.Intent
import android.hardware.usb.IUsbSerialReader
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import com.blankj.utilcode.util.DeviceUtils
import com.example.util.SerialPortLink
import com.fensaren.export_db.AppDatabase
import com.fensaren.export_db.entity.ElectronicScaleEntity
import com.fensaren.orderpin.AppStart
import com.fensaren.orderpin.AppStartRunner
import drarador.ElectronicScaleState
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import printer.PrinterTagManager

/**
 * With the shop's scale set up on a USB port but unplugged, plugging it in (USB attached) connects the
 * scale again and refreshes the USB devices the label printer pages list; unplugging it disconnects it.
 */
@RunWith(AppStartRunner::class)
@Config(qualifiers = AppStart.SCREEN)
class UsbTest {

    /**
     * PORT ties together the stored scale record, the USB device name and the serial link.
     */
    companion object {
        const val PORT = "/dev/ttyUSB0"

        @JvmStatic
        @BeforeClass
        fun startBackend() {
            AppStart.backend
        }
    }

    /**
     * Sends the broadcast to the app, then waits out waitUntil's limit of 2, because the condition
     * is never true; the receivers get that time to run.
     */
    private fun usb(action: String) {
        AppStart.app.sendBroadcast(Intent(action))
        AppStart.waitUntil(2) { false }
    }

    @Test
    fun pluggingTheScaleInReconnectsIt() {
        AppStart.rebind()
        // runBlocking waits for the insert to finish before sign-in.
        runBlocking {
            AppDatabase.getInstance(AppStart.app).electronicScaleDao()
                .insertElectronicScale(ElectronicScaleEntity(DeviceUtils.getUniqueDeviceId(), true, usb_port = PORT))
        }
        signedInMain()
        assertFalse(ElectronicScaleState.connectedState.value)

        // The device carries vendor 0x1a86, product 0x7523 and serial SC-1.
        val scale = UsbDevice.Builder(PORT, 0x1a86, 0x7523, 0, 0, 0, "Aclas", "Scale", "1", arrayOf(), "SC-1",
            false, false, false, false, false).build(object : IUsbSerialReader {
            override fun getSerial(packageName: String?) = "SC-1"
            override fun asBinder() = null
        })
        val usbManager = AppStart.app.getSystemService(Context.USB_SERVICE) as UsbManager
        // The second argument grants the app permission for the device in the shadow.
        shadowOf(usbManager).addOrUpdateUsbDevice(scale, true)
        SerialPortLink.attach(PORT, "SC-1")
        usb(UsbManager.ACTION_USB_DEVICE_ATTACHED)
        assertTrue(AppStart.waitUntil { ElectronicScaleState.connectedState.value })
        // Devices are listed as decimal vendor_product: 0x1a86 is 6790 and 0x7523 is 29987, which
        // gives 6790_29987.
        assertEquals(listOf("${0x1a86}_${0x7523}"), PrinterTagManager.attachedDevices.value)

        // The device and the serial link are both removed before the detach broadcast, the reverse
        // of attaching.
        shadowOf(usbManager).removeUsbDevice(scale)
        SerialPortLink.detach(PORT)
        usb(UsbManager.ACTION_USB_DEVICE_DETACHED)
        assertTrue(AppStart.waitUntil { !ElectronicScaleState.connectedState.value })
        assertEquals(emptyList<String>(), PrinterTagManager.attachedDevices.value)
    }
}
