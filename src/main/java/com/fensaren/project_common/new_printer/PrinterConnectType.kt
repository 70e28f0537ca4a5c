package com.fensaren.project_common.new_printer

/**
 * How a printer is reached. The constant names are the values stored in printer.printer_type.
 */
enum class PrinterConnectType {
    usb,
    bluetooth,
    lan,
    serial,
}
