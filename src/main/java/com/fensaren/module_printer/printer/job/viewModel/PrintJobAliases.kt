package com.fensaren.module_printer.printer.job.viewModel

import app.bluetooth.BluetoothHelper
import com.fensaren.project_common.new_printer.connectStatus.PrinterStatusManager

/* Getter names the print jobs view model uses for PrinterStatusManager and BluetoothHelper. */

fun PrinterStatusManager.getPrinterStatuses() = printerStatuses

val BluetoothHelper.bondedDevices
    get() = getBondedDevices()
