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

    /**
     * The printer under the other names the print paths give its fields:
     * address: ip, macAddress (the mode when sn is given too) or name (when printerBrand is given);
     * connection: printerConnectType, model, printer_type;
     * brand: printerBrand, printersName, printer_brand or name;
     * command type: protocolType, printerModel, printLanguage;
     * mode: printMode, merchantOrderNo or macAddress.
     */
    constructor(
        sn: String? = null,
        connectType: PrinterConnectType? = null,
        brandName: String? = null,
        printerCommandType: String? = null,
        printerMode: String? = null,
        name: String? = null,
        ip: String? = null,
        macAddress: String? = null,
        printerConnectType: PrinterConnectType? = null,
        model: PrinterConnectType? = null,
        printer_type: PrinterConnectType? = null,
        printerBrand: String? = null,
        printersName: String? = null,
        printer_brand: String? = null,
        protocolType: String? = null,
        printerModel: String? = null,
        printLanguage: String? = null,
        printMode: String? = null,
        merchantOrderNo: String? = null,
    ) : this(
        sn = sn ?: ip ?: macAddress ?: (if (printerBrand != null) name else null) ?: "",
        connectType = connectType ?: printerConnectType ?: model
            ?: printer_type
            ?: PrinterConnectType.lan,
        brandName = brandName ?: printerBrand ?: printersName ?: printer_brand ?: name ?: "universal",
        printerCommandType = printerCommandType ?: protocolType ?: printerModel ?: printLanguage ?: "universal_receipt",
        printerMode = printerMode ?: printMode ?: merchantOrderNo ?: (if (sn != null) macAddress else null) ?: "",
    )
}
