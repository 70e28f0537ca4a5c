package printing

import app.printer.helper.printTemplateTestReceipt
import com.fensaren.data.printer.model.ReceiptTemplate
import com.fensaren.export_db.entity.PrinterEntity
import java.util.Locale

/** Test print of a receipt template (printTemplateTestReceipt), as the template page calls it. */
object BrotherPrintHelper {
    fun printReceipt(
        locale: Locale,
        template: ReceiptTemplate,
        shopName: String,
        receiptType: String,
        deviceSn: String,
        curPrinterIndex: Int = -1,
        printer: PrinterEntity,
    ) = printTemplateTestReceipt(locale, template, shopName, receiptType, deviceSn, curPrinterIndex, printer)
}
