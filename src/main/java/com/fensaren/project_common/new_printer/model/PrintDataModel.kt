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
) {
    /** A label job under the names of AutoPrintViewModel.printTags. */
    constructor(tagPrintModel: TagPrinterDataModel, printId: String, timestamp: Long) :
        this(printerTaskId = printId, customData = tagPrintModel, timestamp = timestamp)

    /** A label job under the names of the new-order label printer. */
    constructor(tag_printer_data: TagPrinterDataModel, merchantOrderNo: String, create_time: Long?) :
        this(printerTaskId = merchantOrderNo, customData = tag_printer_data, timestamp = create_time ?: System.currentTimeMillis())

    /** A label job of PrintTagManager. */
    constructor(taskId: String?, tagPrinterDataModel: TagPrinterDataModel) :
        this(printerTaskId = taskId, customData = tagPrinterDataModel)

    /** A test label of the label printer pages (printLanguage is always "tspl" there). */
    constructor(tagPrinterData: TagPrinterDataModel, printLanguage: String? = null) :
        this(customData = tagPrinterData)
}
