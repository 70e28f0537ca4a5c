package com.fensaren.data.printer.model

/** A print job reported to the cloud printer service (only ShiftViewModel's settlement print sends one). */
data class PrintingReportParams(
    val business_id: String = "",
    val printer_settings_id: String = "",
    val business_type: String = "",
    val business_name: Int = 0,
    val business_status: Int = 0,
    val business_amount: String = "",
    val business_tip_amount: String = "",
    val business_number: String = "",
    val time: String = "",
    val printer_display_name: String = "",
    val printer_physical_id: String = "",
    val printer_ip_address: String = "",
    val printer_mac_address: String = "",
    val business_uuid: String = "",
    val html_string: String = "",
    val customer_identifier: String = "",
)
