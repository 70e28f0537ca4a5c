package com.fensaren.project_common.new_printer.model

/**
 * The content of one label: pick-up number, "index/printCount" counter, dish name with its spec
 * options, price, order type and time, and the QR code text (empty for none). feedLength is the
 * label height and printWidth the label width in millimetres (0 takes the printer's default).
 */
data class TagPrinterDataModel(
    val pickUpNumber: String = "",
    val printCount: Int = 1,
    val index: Int = 1,
    val spuName: String = "",
    val specOptions: String = "",
    val price: String = "",
    val orderType: String = "",
    val orderAt: Long = 0,
    val qrCode: String = "",
    val feedLength: Int = 0,
    val printWidth: Int = 0,
    val shopName: String = "",
)

/**
 * The label printed by the test print of a label printer.
 */
fun getTagPrintTestData(feedLength: Int, printWidth: Int, isPrintQrCode: Boolean): TagPrinterDataModel {
    return TagPrinterDataModel(
        pickUpNumber = "#1",
        printCount = 1,
        index = 1,
        spuName = "Test print",
        specOptions = "Label printer",
        price = "0.00",
        orderType = "Test",
        orderAt = System.currentTimeMillis(),
        qrCode = if (isPrintQrCode) "1|test" else "",
        feedLength = feedLength,
        printWidth = printWidth,
    )
}
