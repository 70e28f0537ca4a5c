/*
 * One receipt type with printer names from printer_names, which may be null.
 */
package com.fensaren.module_printer.printer.model

import com.google.gson.annotations.SerializedName

data class PrintReceiptItemModel (
    val type: String,
    @SerializedName("printer_names") val printerName: List<String>?
)
