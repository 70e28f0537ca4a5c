package app.printer.helper

import com.fensaren.data.report.model.AmountQuantityReportModel
import com.fensaren.data.report.model.InStoreCompletedOrderSummaryV2Model
import com.fensaren.data.report.model.TaxReportModel
import com.fensaren.export_db.entity.PrinterEntity
import print.template.PrintLine

/**
 * Report sections of the text-mode report (ReportPrintTemplate) that are laid out by the print-line
 * report (NewReportPrintTemplateV3ByBitmap): each section is built as print lines and sent at once.
 */
object ReportSectionPrinter {

    private fun send(printerEntity: PrinterEntity, build: (MutableList<PrintLine>) -> Unit) {
        val models = mutableListOf<PrintLine>()
        build(models)
        NewReportPrintTemplateV3ByBitmap.sendModelsToPrinter(printerEntity, models)
    }

    fun printFeeSummary(title: String, printerEntity: PrinterEntity, report: InStoreCompletedOrderSummaryV2Model, currency: String) =
        send(printerEntity) { NewReportPrintTemplateV3ByBitmap.printOrderSummary(it, title, printerEntity, report, currency) }

    fun printTaxReport(printerEntity: PrinterEntity, report: TaxReportModel, currency: String) =
        send(printerEntity) { NewReportPrintTemplateV3ByBitmap.printTaxReport(it, printerEntity, report, currency) }

    fun printCategoryReport(printerEntity: PrinterEntity, report: AmountQuantityReportModel, currency: String) =
        send(printerEntity) { NewReportPrintTemplateV3ByBitmap.printCategoryReport(it, printerEntity, report, currency) }

    fun printProductReport(printerEntity: PrinterEntity, report: AmountQuantityReportModel, currency: String) =
        send(printerEntity) { NewReportPrintTemplateV3ByBitmap.printProductReport(it, printerEntity, report, currency) }

    fun printExtraNeedingReport(printerEntity: PrinterEntity, report: AmountQuantityReportModel, currency: String) =
        send(printerEntity) { NewReportPrintTemplateV3ByBitmap.printExtraNeedingReport(it, printerEntity, report, currency) }

    fun printExtraOptionReport(printerEntity: PrinterEntity, report: AmountQuantityReportModel) =
        send(printerEntity) { NewReportPrintTemplateV3ByBitmap.printExtraOptionsReport(it, printerEntity, report) }
}
