package com.fensaren.project_common.new_printer.brother.printersearch

/**
 * Why a printer search reports: None for a found printer, or the Wi-Fi state that stopped it.
 */
enum class PrinterSearchError {
    None,
    WiFiOff,
    WiFiNotConnect,
}
