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
) {
    /** A dish label under the field names of the new-order label printer. */
    constructor(
        appId: String,
        countOrd: Int,
        count: Int,
        dishName: String,
        dishOpt: String,
        price: String,
        publish_shop_id: String,
        publish_spu_id: Long?,
        qr_code: String,
        onBatch: Int,
        batchCount: Int,
    ) : this(
        pickUpNumber = appId,
        printCount = countOrd,
        index = count,
        spuName = dishName,
        specOptions = dishOpt,
        price = price,
        orderType = publish_shop_id,
        orderAt = publish_spu_id ?: 0L,
        qrCode = qr_code,
        feedLength = onBatch,
        printWidth = batchCount,
    )

    /** A dish label under the field names of AutoPrintViewModel.printTags. */
    constructor(
        orderNumber: String,
        dishesAmount: Int,
        dishesIndex: Int,
        dishName: String,
        skuName: String,
        amount: String,
        shopName: String,
        totalAmount: Long,
        scanCodeData: String,
        isPrintNo: Int,
        printCount: Int,
    ) : this(
        pickUpNumber = orderNumber,
        printCount = dishesAmount,
        index = dishesIndex,
        spuName = dishName,
        specOptions = skuName,
        price = amount,
        orderType = shopName,
        orderAt = totalAmount,
        qrCode = scanCodeData,
        feedLength = isPrintNo,
        printWidth = printCount,
    )
}

/**
 * The label printed by the test print of a label printer.
 */
/** getTagPrintTestData with the label length and printer width names of the printer list. */
fun getTagPrintTestData(isPrintQrCode: Boolean, labelLength: Int, printerWidth: Int): TagPrinterDataModel =
    getTagPrintTestData(feedLength = labelLength, printWidth = printerWidth, isPrintQrCode = isPrintQrCode)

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
