package com.fensaren.data.printer.model

/**
 * The shop's cloud printers.
 */
data class CloudPrinterModel(
    val printers: List<PrinterModel>? = null,
    val total: Int? = null,
)

/** One cloud printer: id (its sn), name and state ("online"/"offline"). */
data class PrinterModel(
    val id: String? = null,
    val name: String? = null,
    val status: String? = null,
)
