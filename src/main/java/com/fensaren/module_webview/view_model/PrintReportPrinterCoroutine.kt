/*
 * Prints a report on the printer passed to invoke, using either the text template or the bitmap
 * template as checkNeedsBitmapPrint decides. All report content is fixed when the object is built,
 * so one instance can be invoked for several printers with the same content.
 */
package com.fensaren.module_webview.view_model

import com.fensaren.data.report.model.ReportPrintDataV3Model
import com.fensaren.export_db.entity.PrinterEntity
import app.printer.helper.NewReportPrintTemplateV3ByBitmap
import app.printer.helper.ReportPrintTemplate

internal class PrintReportPrinterCoroutine(
    private val handler: CommonWebViewViewModel,
    private val sn: String,
    private val startTime: Long,
    private val endTime: Long,
    private val reportData: ReportPrintDataV3Model,
    private val filters: List<String>,
    private val extra: String
) {
    suspend fun invoke(printer: PrinterEntity) {
        // If this is false, ReportPrintTemplate is used. Both branches take the same seven
        // arguments in the same order, so keep them in step when you change either one.
        if (!handler.checkNeedsBitmapPrint(printer)) {
            ReportPrintTemplate.printReport(
                printer,
                sn,
                startTime,
                endTime,
                reportData,
                filters,
                extra
            )
        } else {
            NewReportPrintTemplateV3ByBitmap.printReport(
                printer,
                sn,
                startTime,
                endTime,
                reportData,
                filters,
                extra
            )
        }
    }
}
