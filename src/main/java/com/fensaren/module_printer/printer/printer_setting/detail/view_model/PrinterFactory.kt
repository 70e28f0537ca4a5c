/*
 * Factory lambda that builds a new UsbDeviceFinder on each call.
 */
package com.fensaren.module_printer.printer.printer_setting.detail.view_model

import printer.tag.UsbDeviceFinder

internal val PrinterFactory = { UsbDeviceFinder() }
