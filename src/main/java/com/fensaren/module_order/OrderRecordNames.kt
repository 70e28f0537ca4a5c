package com.fensaren.module_order

import com.fensaren.project_common.new_printer.connectStatus.PrinterStatusManager

/*
 * The printer status names the order record screen uses.
 */

/** The printer status manager read as a call. */
operator fun PrinterStatusManager.invoke(): PrinterStatusManager = this

fun com.fensaren.data.printer.repository.PrinterRepository.getPrinterWorkDao() = printerWorkDao
