/*
 * Registered for adapter state-change broadcasts, it turns the new state into the strings "on" and
 * "off" on BluetoothStateEvents.
 */
package com.fensaren.data.printer.print.bluetooth

import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import events.BluetoothStateEvents

/**
 * Passes Bluetooth adapter on/off changes to BluetoothStateEvents.
 */
class BluetoothMonitorReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != BluetoothAdapter.ACTION_STATE_CHANGED) return
        // Transitional states such as turning on or off, and an intent without the extra (read as
        // ERROR), match no branch and emit nothing.
        when (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)) {
            BluetoothAdapter.STATE_ON -> BluetoothStateEvents.emit("on")
            BluetoothAdapter.STATE_OFF -> BluetoothStateEvents.emit("off")
        }
    }
}
