package com.fensaren.project_common.new_printer.model

import com.fensaren.project_common.new_printer.PrinterConnectType

/**
 * The address and kind of one printer handed to PrinterConnector.
 *
 * sn is the printer's address: an IP (or "ip,port") for LAN printers, the MAC for Bluetooth and
 * "vendorId:productId" for USB label printers. brandName is printer_brand ("universal", "brother",
 * ...), printerCommandType the command language ("universal_receipt" or "tspl") and printerMode
 * "text" or "bitmap" (anything else lets the printer helper choose).
 */
data class PrinterInfoModel(
    val sn: String,
    val connectType: PrinterConnectType,
    val brandName: String = "universal",
    val printerCommandType: String = "universal_receipt",
    val printerMode: String = "",
    val name: String = "",
) {
    val isTspl: Boolean
        get() = printerCommandType == "tspl"

    /** The printer of a label job: model is the connection, name the brand, macAddress the mode. */
    constructor(model: PrinterConnectType, sn: String, name: String, protocolType: String, macAddress: String?) :
        this(sn = sn, connectType = model, brandName = name, printerCommandType = protocolType, printerMode = macAddress ?: "")

    /** sn, connection, brand, command type and (merchantOrderNo) the printer mode. */
    constructor(sn: String, connectType: PrinterConnectType, brandName: String, printerCommandType: String, merchantOrderNo: String) :
        this(sn = sn, connectType = connectType, brandName = brandName, printerCommandType = printerCommandType, printerMode = merchantOrderNo, name = "")
}
