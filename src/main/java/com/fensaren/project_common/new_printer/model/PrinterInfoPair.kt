package com.fensaren.project_common.new_printer.model

/**
 * A printer named in the print-job banners: its sn and its display name.
 */
data class PrinterInfoPair(
    val sn: String?,
    val name: String?,
)
