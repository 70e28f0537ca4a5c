package com.fensaren.project_common.new_printer.model

/**
 * One job for PrinterConnector: either ready command bytes (content, for receipt printers) or the
 * data of one label (customData, a TagPrinterDataModel). printerTaskId identifies the job so that a
 * job sent twice is printed once and its completion can be reported.
 */
data class PrintDataModel(
    val printerTaskId: String? = null,
    val customData: Any? = null,
    val content: ByteArray? = null,
    val timestamp: Long = System.currentTimeMillis(),
)
