/*
 * Prints a shift detail on the printer passed to invoke. The model, items and remark go to
 * ShiftReportPrinter, or to ShiftReceiptPrinter when checkNeedsBitmapPrint returns true.
 */
package com.fensaren.module_webview.view_model

import com.fensaren.data.change_schedule.model.PrintShiftDetailModel
import com.fensaren.export_db.entity.PrinterEntity
import app.printer.helper.ShiftReportPrinter
import app.printer.settlement.ShiftReceiptPrinter

internal class PrintShiftReportPrinterCoroutine(
    private val handler: CommonWebViewViewModel,
    private val model: PrintShiftDetailModel,
    private val items: List<String>,
    private val remark: String
) {
    suspend fun invoke(printer: PrinterEntity) {
        // The serial number is taken from the printer argument, not from the constructor, so each
        // printer gets its own sn.
        val sn = printer.sn
        if (!handler.checkNeedsBitmapPrint(printer)) {
            ShiftReportPrinter.printShiftDetail(
                model,
                items,
                sn,
                printer,
                remark
            )
        } else {
            ShiftReceiptPrinter.printShiftDetail(
                model,
                items,
                sn,
                printer,
                remark
            )
        }
    }
}
