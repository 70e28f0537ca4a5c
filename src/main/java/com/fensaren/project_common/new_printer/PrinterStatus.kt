package com.fensaren.project_common.new_printer

/**
 * Connection state of one printer, as kept by PrinterStatusManager and shown on the printer pages.
 */
enum class PrinterStatus {
    connected,
    connecting,
    disconnected,
}
