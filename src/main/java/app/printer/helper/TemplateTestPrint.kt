package app.printer.helper

import com.fensaren.data.printer.model.ReceiptTemplate
import com.fensaren.export_db.entity.PrinterEntity
import java.util.Locale

/**
 * Test print of a receipt template on a local printer: the template's header, the shop name and
 * receipt type, sample dish rows (receiptIndex picks the layout, see printSampleReceipt), then the
 * template's footer.
 */
fun printTemplateTestReceipt(
    locale: Locale,
    template: ReceiptTemplate,
    shopName: String,
    receiptType: String,
    deviceSn: String,
    curPrinterIndex: Int = -1,
    printer: PrinterEntity,
) {
    val brand = printer.printer_brand
    val paperType = printer.printer_mode
    PrinterHelper.printHeader(template, deviceSn, printer)
    PrinterHelper.printText(shopName, align = "center", isBold = true, deviceSn = deviceSn, brand = brand, paperType = paperType)
    PrinterHelper.printText(receiptTypeLabel(receiptType), align = "center", deviceSn = deviceSn, brand = brand, paperType = paperType)
    PrinterHelper.printDashLine(deviceSn, printer.print_width, brand, paperType, printer)
    printSampleReceipt(curPrinterIndex, deviceSn, isWeighted = false, isDiscount = false, isFixedDiscount = true, showName = true, printerEntity = printer)
    PrinterHelper.printDashLine(deviceSn, printer.print_width, brand, paperType, printer)
    PrinterHelper.printFooter(template, deviceSn, printer)
    PrinterHelper.prepareDevice(deviceSn, brand, paperType)
}
