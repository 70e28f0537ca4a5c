/*
 * Forwards every broadcast this receiver gets to PrinterTagHelper.handleUsbEvent with the
 * receiving context.
 */
package com.fensaren.orderpin.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import printer.PrinterTagHelper

class UsbReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        PrinterTagHelper.handleUsbEvent(context)
    }
}
