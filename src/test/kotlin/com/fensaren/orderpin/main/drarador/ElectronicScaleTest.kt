/*
 * One test attaches a serial device at a USB port path through SerialPortLink, signs in and gives
 * the main screen its first window focus. It then enables and saves the scale on its settings
 * page. Last, it feeds a weight and reads it back from the observable values of
 * ElectronicScaleState. Connection and readings arrive asynchronously, so each check polls with
 * waitUntil.
 */
package com.fensaren.orderpin.main.drarador

import com.fensaren.orderpin.main.ui.MainActivity
import com.example.util.SerialPortLink
import com.fensaren.orderpin.AppStart
import com.fensaren.orderpin.AppStartRunner
import com.fensaren.orderpin.main.hardware.openHardwarePage
import drarador.ElectronicScaleState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** The scale settings page (workbench -> Hardware) saves a USB scale; the main screen connects it and reads the weight it sends. */
@RunWith(AppStartRunner::class)
@Config(qualifiers = AppStart.SCREEN)
class ElectronicScaleTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun backend() {
            AppStart.backend
        }
    }

    @Test
    fun savedScaleIsConnectedAndItsWeightRead() {
        AppStart.rebind()
        val port = "/dev/ttyUSB3"
        SerialPortLink.attach(port, "AC-77")
        val main = AppStart.signIn() as MainActivity
        main.onWindowFocusChanged(true) // the window's first focus: the main screen's device set-up
        openHardwarePage(main, "Scale drarador")
        // The port must be listed before the scale can be enabled on it.
        assertTrue("port not listed; the page shows ${AppStart.screenText(main)}", AppStart.waitUntil { port in AppStart.screenText(main) })
        AppStart.click(main, "scale_enable")
        AppStart.click(main, "scale_save")
        assertTrue("not connected; the page shows ${AppStart.screenText(main)}", AppStart.waitUntil { ElectronicScaleState.connectedState.value })
        assertTrue(ElectronicScaleState.showWeighingModule.value)

        SerialPortLink.feedWeight(port, 0.25, true, false)
        // 0.25 fed becomes 250.0 grams, so the fed value is read as kilograms; the first flag
        // comes back as stable.
        assertTrue(AppStart.waitUntil { ElectronicScaleState.weightInfo.value?.grams == 250.0 })
        assertEquals(true, ElectronicScaleState.weightInfo.value?.stable)
    }
}
