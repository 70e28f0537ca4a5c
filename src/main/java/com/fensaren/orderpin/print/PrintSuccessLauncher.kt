/*
 * Builds the success log record of one auto-print job as a () -> Unit, the shape of the onSuccess
 * and onPrintComplete parameters of the print calls. The values come from the constructor, so they
 * describe the job as it was set up.
 */
package com.fensaren.orderpin.print

import app.log.LogUtils
import com.fensaren.export_db.entity.CustomData
import com.fensaren.export_db.entity.PrinterEntity
import com.fensaren.export_db.entity.ReceiptSetting

/**
 * Success callback of one auto-print job: logs that the receipt went to the printer.
 */
class PrintSuccessLauncher(
    private val dispatcher: PrintDispatcher,
    private val printers: List<PrinterEntity>,
    private val printer: PrinterEntity,
    private val data: CustomData,
    private val paperType: String,
    private val setting: ReceiptSetting,
) : () -> Unit {

    override fun invoke() {
        // Same fields as the failure record, minus the error text and plus paperType and the
        // setting's count, so both outcomes of a job can be matched by orderId and taskId.
        LogUtils.writeLog(
            "print",
            mapOf(
                "func" to "PrintDispatcher.print",
                "phase" to "success",
                "printerList" to printers.joinToString(",") { it.name },
                "currentPrinter" to printer.name,
                "orderId" to data.order_id,
                "paperType" to paperType,
                "count" to setting.count,
                "taskId" to data.taskId,
            )
        )
    }
}
