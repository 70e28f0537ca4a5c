/*
 * Turns a failed auto-print into one "print" log record: the error text, all printer names joined
 * by commas, the printer used, and the order and task ids. As a (String) -> Unit it fits
 * queryPrintContent's onFailure.
 */
package com.fensaren.orderpin.print

import app.log.LogUtils
import com.fensaren.export_db.entity.CustomData
import com.fensaren.export_db.entity.PrinterEntity

/**
 * Failure callback of one auto-print job: logs the message with the printer and the order.
 */
class PrintFailureReporter(
    private val printers: List<PrinterEntity>,
    private val printer: PrinterEntity,
    private val data: CustomData,
) : (String) -> Unit {

    override fun invoke(msg: String) {
        // Written with force = true, which the success record in PrintSuccessLauncher does not
        // pass.
        LogUtils.writeLog(
            "print",
            mapOf(
                "func" to "PrintDispatcher.print",
                "phase" to "failed",
                "err msg" to msg,
                "printerList" to printers.joinToString(",") { it.name },
                "currentPrinter" to printer.name,
                "orderId" to data.order_id,
                "taskId" to data.taskId,
            ),
            force = true
        )
    }
}
