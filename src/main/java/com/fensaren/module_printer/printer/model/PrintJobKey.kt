package com.fensaren.module_printer.printer.model

/**
 * Mark unique print job
 */
data class PrintJobKey (
    val printId: String,
    val printerSn: String
)
