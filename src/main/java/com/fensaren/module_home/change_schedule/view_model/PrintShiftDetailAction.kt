/*
 * Runs a shift-detail print job. When at least one copy is wanted, it first calls
 * PrintShiftDetailTask.onPrintStarted with the shared loaded flag and the completion callback. It
 * then reports the job through PrinterCommandSender and prints the same detail model and sections
 * countPrint times.
 */
package com.fensaren.module_home.change_schedule.view_model

import app.common.util.ShopUtil
import app.printer.command.PrinterCommandSender
import app.printer.helper.ShiftReportPrinter
import app.printer.settlement.ShiftReceiptPrinter
import com.fensaren.data.change_schedule.model.PrintShiftDetailModel
import com.fensaren.export_db.entity.KitchenSetting
import com.fensaren.export_db.entity.PrinterEntity
import kotlin.jvm.internal.Ref

class PrintShiftDetailAction(
    private val shiftViewModel: ShiftViewModel,
    private val title: String?,
    private val loaded: Ref.BooleanRef,
    private val onDone: () -> Unit,
    private val detailModel: PrintShiftDetailModel,
    private val lines: List<String>,
    private val reportTitle: String?
) {
    suspend fun startWith(countPrint: Int, copy: String, printer: PrinterEntity, kitchenSetting: KitchenSetting?) {
        // With a countPrint of zero the start hook is skipped, but the report below is still sent
        // and the loop runs no passes.
        if (countPrint > 0) {
            PrintShiftDetailTask.onPrintStarted(loaded, shiftViewModel, onDone)
        }

        PrinterCommandSender.sendReport(
            shopId = ShopUtil.getShopId2(shiftViewModel.shopRepository),
            steName = "",
            message = title.orEmpty(),
            eventType = "report",
            countPrint = countPrint,
            extra = "",
            type = 0,
            copy = copy
        )
        for (i in 0 until countPrint) {
            // The printer check repeats on each pass. Network printers go to ShiftReceiptPrinter
            // and all others to ShiftReportPrinter, and both get identical arguments.
            if (shiftViewModel.isNetworkPrinter(printer)) {
                ShiftReceiptPrinter.printShiftDetail(detailModel, lines, copy, printer, reportTitle)
            } else {
                ShiftReportPrinter.printShiftDetail(detailModel, lines, copy, printer, reportTitle)
            }
        }
    }
}
