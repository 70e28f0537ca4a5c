/*
 * Lays out two report sections for a receipt printer by issuing print calls one line at a time.
 * Each call carries the target printer's sn, brand and mode from the given PrinterEntity. The cash
 * drawer section prints a pay-in block and a pay-out block, split by a dash line; each block has a
 * heading, one label/amount line per positive entry and a total. The special case section prints a
 * heading, a three-column header, a dash line and one row per item. Cash entry names go through
 * translateNote, special case names go through OrderLabels.operationLabel, and every amount goes
 * through AmountFormatter with the caller's currency.
 */
package app.printer.helper

import app.util.AmountFormatter
import app.util.StringResources
import app.common.util.StringResUtils
import com.fensaren.data.report.model.CashDrawerReportModel
import com.fensaren.data.report.model.ReportV3CommonListModel
import com.fensaren.export_db.entity.PrinterEntity
import com.fensaren.module_data.R

/**
 * Entry point for the cash drawer section; it only forwards to printCashDrawerDetails.
 */
fun printCashDrawer(printerEntity: PrinterEntity, cashDrawerReportModel:  CashDrawerReportModel,currency : String) {
    printCashDrawerDetails(printerEntity, cashDrawerReportModel,currency)
}

/**
 * Entry point for the special case section; it only forwards to printSpecialCaseDetails.
 */
fun printSpecialCaseReport(printerEntity: PrinterEntity, reportCommonModel: ReportV3CommonListModel,currency : String) {
    printSpecialCaseDetails(printerEntity, reportCommonModel,currency)
}

fun printCashDrawerDetails(
    printerEntity: PrinterEntity,
    cashDrawerReportModel: CashDrawerReportModel,
    currency : String
) {
    // Cash Drawer Section
    PrinterHelper.printText(StringResources.ResourceProviderImpl.getString(R.string.print_pay_in_pay_out), fontSize = 1, align = "left", sn = printerEntity.sn, printBrand = printerEntity.printer_brand, printerMode = printerEntity.printer_mode)
    // The empty value prints the pay-in label as a sub-heading with nothing in the amount column.
    PrinterHelper.printLabelValue(StringResources.ResourceProviderImpl.getString(R.string.print_pay_in), "", sn = printerEntity.sn, printerEntity = printerEntity)

    cashDrawerReportModel.pay_in_list?.forEach { item ->
        if ((item.amount ?: 0) > 0) {
            val notes = translateNote(item.name ?: "")
          PrinterHelper.printLabelValue(notes,  AmountFormatter.format(item.amount ?: 0, currency = currency), sn = printerEntity.sn, printerEntity = printerEntity)
        }
    }
    // The total comes from pay_in_total in the model, not from summing the printed lines, so it
    // still counts amounts that the filter above skipped; a null total prints as 0.
    PrinterHelper.printLabelValue(StringResources.ResourceProviderImpl.getString(R.string.common_total ), AmountFormatter.format(cashDrawerReportModel.pay_in_total ?: 0, currency = currency), sn = printerEntity.sn, printerEntity = printerEntity)

    PrinterHelper.printDashLine(sn = printerEntity.sn, printWidth = printerEntity.print_width, printBrand = printerEntity.printer_brand, printerMode = printerEntity.printer_mode,  printerEntity = printerEntity)

    PrinterHelper.printLabelValue(StringResources.ResourceProviderImpl.getString(R.string.print_pay_out ), "", sn = printerEntity.sn, printerEntity = printerEntity)
    cashDrawerReportModel.pay_out_list?.forEach { item ->
        if ((item.amount ?: 0) > 0) {
            val notes = translateNote(item.name ?: "")
            PrinterHelper.printLabelValue(notes,  AmountFormatter.format(item.amount ?: 0, currency = currency), sn = printerEntity.sn, printerEntity = printerEntity)
        }
    }
    // As with pay-in, this total is read from the model and does not depend on which entries were
    // printed.
    PrinterHelper.printLabelValue(StringResources.ResourceProviderImpl.getString(R.string.common_total ), AmountFormatter.format(cashDrawerReportModel.pay_out_total ?: 0, currency = currency), sn = printerEntity.sn, printerEntity = printerEntity)
    // A blank line ends the section, leaving space before whatever prints next.
    PrinterHelper.printText(" ", sn = printerEntity.sn, printBrand = printerEntity.printer_brand, printerMode = printerEntity.printer_mode)
}

fun printSpecialCaseDetails(
    printerEntity: PrinterEntity,
    reportCommonModel: ReportV3CommonListModel,
    currency : String
) {
    PrinterHelper.printText(StringResources.ResourceProviderImpl.getString(R.string.print_report_special_case), fontSize = 1, align = "left", sn = printerEntity.sn, printBrand = printerEntity.printer_brand, printerMode = printerEntity.printer_mode)
    // Column widths are given as fractions of the line that add up to 1.0 (0.50 + 0.16 + 0.34);
    // the item rows below pass no widths.
    PrinterHelper.printRow(StringResources.ResourceProviderImpl.getString(R.string.print_report_special_case), StringResources.ResourceProviderImpl.getString(R.string.print_quantity), StringResources.ResourceProviderImpl.getString(R.string.print_price), labelSize = 0.50, valueSize = 0.16, amountSize = 0.34, sn = printerEntity.sn, printerEntity = printerEntity)

    PrinterHelper.printDashLine(sn = printerEntity.sn, printWidth = printerEntity.print_width, printBrand = printerEntity.printer_brand, printerMode = printerEntity.printer_mode, printerEntity = printerEntity)

    reportCommonModel.items?.forEach { item ->
        PrinterHelper.printRow(OrderLabels.operationLabel(item.name ?: ""), item.quantity.toString(), AmountFormatter.format(item.amount ?: 0, currency = currency), sn = printerEntity.sn, printerEntity = printerEntity)
    }

    PrinterHelper.printText(" ", sn = printerEntity.sn, printBrand = printerEntity.printer_brand, printerMode = printerEntity.printer_mode)
}

/**
 * Maps the fixed note keys stored on cash entries to localized text; any other value, including an
 * empty name, is returned unchanged.
 */
fun translateNote(note: String): String {
    return when (note) {
        "routine_deposit" -> StringResources.ResourceProviderImpl.getString(R.string.print_routine_deposit)
        "buy_inventory" -> StringResources.ResourceProviderImpl.getString(R.string.print_buy_inventory)
        "add_change" -> StringResources.ResourceProviderImpl.getString(R.string.print_notes_add_change)
        "cash_withdrawal" ->StringResources. ResourceProviderImpl.getString(R.string.print_cash_withdrawal)
        "others" -> StringResources.ResourceProviderImpl.getString(R.string.print_other)
        else -> note
    }
}
