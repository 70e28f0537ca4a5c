/*
 * Keeps a single lazily created instance that passes a printer list to
 * PrinterHelper.autoConnectPrinter with an empty callback.
 */
package com.fensaren.orderpin.print

import com.fensaren.export_db.entity.PrinterEntity
import app.printer.helper.PrinterHelper

class PrinterListManager {
  companion object {
    val instance by lazy {
      PrinterListManager()
    }
  }

  suspend fun printToPrinters(printerList: List<PrinterEntity>) {
    PrinterHelper.autoConnectPrinter(printerList) {

    }
  }
}
