/*
 * Listens to a printer search and stores, in the view model's matchedPrinter, each found printer
 * whose device serial number equals the wanted serial. Other results and the search-start event
 * are ignored, so a later match overwrites an earlier one.
 */
package com.fensaren.module_printer.printer.printer_setting.detail.view_model

import printersearch.PrinterInfo2
import printersearch.PrinterSearch

// 打印机搜索监听
internal class PrinterMatchListener(
    private val printerSn: String, private val viewModel: SettingDetailViewModel,
) : PrinterSearch.Listener {
    override fun onSearchStart() {

    }

    override fun onPrinterFound(printer: PrinterInfo2) {
        if (printerSn == printer.deviceInfo.serialNumber) {
            viewModel.matchedPrinter.value = printer
        }
    }
}
