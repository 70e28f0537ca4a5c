/*
 * Gson model of a receipt: a total, its items, and order_type as orderType.
 */
package com.fensaren.module_printer.printer.model

import com.google.gson.annotations.SerializedName

data class PrintReceiptModel (
    val total: Int,
    val items: List<PrintReceiptItemModel>,
    @SerializedName("order_type") val orderType: String,
)
