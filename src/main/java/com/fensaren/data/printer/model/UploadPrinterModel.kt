package com.fensaren.data.printer.model

/**
 * One local printer as reported to the backend: its type, its whole record as JSON, name, sn and
 * state ("available" or "disconnected").
 */
data class UploadPrinterModel(
    val printer_type: String,
    val printer_info: String,
    val name: String,
    val sn: String,
    val status: String,
)
