/*
 * Names an offline printer; Gson reads its id from printer_id.
 */
package com.fensaren.module_printer.printer.model

import com.google.gson.annotations.SerializedName

data class OfflinePrinterModel (
    val name: String,
    @SerializedName("printer_id") val printerId: String
)
