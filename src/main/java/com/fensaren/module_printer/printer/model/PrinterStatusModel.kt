/*
 * Wraps a printer's status as a single string read from status.
 */
package com.fensaren.module_printer.printer.model

data class PrinterStatusModel (
    val status: String
)
