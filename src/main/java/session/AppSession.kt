package session

import printer.tag.DeviceSettings

/** The value that tags this device's print session (its device code). */
object AppSession {
    fun currentValue(): String = DeviceSettings.deviceCode()
}
