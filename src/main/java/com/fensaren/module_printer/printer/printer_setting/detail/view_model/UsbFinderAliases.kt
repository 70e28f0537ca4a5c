package com.fensaren.module_printer.printer.printer_setting.detail.view_model

import android.content.Context
import printer.tag.UsbDeviceFinder

/** The attached USB printers (UsbDeviceFinder.findDevices). */
fun UsbDeviceFinder.findUsbDevices(context: Context) = findDevices(context)
