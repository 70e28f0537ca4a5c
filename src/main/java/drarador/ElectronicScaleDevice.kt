package drarador

import android.app.Activity
import com.example.scaler.AclasScaler
import com.example.util.SerialPortLink

/**
 * The electronic scale on a USB/serial port, through the Aclas scale SDK (AclasScaler): lists the
 * ports, connects, and writes each weight reading into [ElectronicScaleState] (weightInfo, and
 * connected / showWeighingModule while connected).
 */
class ElectronicScaleDevice {

    private var scaler: AclasScaler? = null

    /** The ports a scale can be on. */
    fun listPorts(activity: Activity): List<String> = SerialPortLink.listPorts()

    fun isConnected(activity: Activity): Boolean = scaler?.isConnected == true

    /**
     * Connects to the scale on [port]. When nothing answers there but a scale is on another port
     * (USB ports get renumbered), that one is used. [onResult] gets whether a scale is connected,
     * [onPortName] the port it is on (null when none).
     */
    fun connect(activity: Activity, port: String, onResult: (Boolean) -> Unit, onPortName: (String?) -> Unit) {
        disconnect()
        val aclas = AclasScaler()
        aclas.setWeightListener { info ->
            ElectronicScaleState.weightInfo.value = WeightInfo(grams = info.grams, stable = info.isStable)
        }
        var connected = aclas.AclasConnect(port)
        if (!connected) {
            connected = SerialPortLink.listPorts().any { other -> other != port && aclas.AclasConnect(other) }
        }
        scaler = if (connected) aclas else null
        ElectronicScaleState.connectedState.value = connected
        ElectronicScaleState.showWeighingModule.value = connected && ElectronicScaleState.enableState.value
        onResult(connected)
        onPortName(if (connected) aclas.portName else null)
    }

    /** The connected scale's serial number; empty when none is connected. */
    fun getSerial(activity: Activity): String = scaler?.serial ?: ""

    fun disconnect() {
        scaler?.AclasDisconnect()
        scaler = null
        ElectronicScaleState.resetDeviceState()
    }

    /** Resumes handing the scale's readings to the app. */
    fun start(activity: Activity) {
        scaler?.AclasResume()
    }

    /** Stops handing the scale's readings to the app (the last reading stays). */
    fun stop(activity: Activity) {
        scaler?.AclasPause()
    }
}
