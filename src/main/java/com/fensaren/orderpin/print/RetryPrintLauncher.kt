/*
 * Acts as a no-argument callback. Each call launches a coroutine on the default dispatcher in the
 * given scope. That coroutine writes one structured log entry describing the order, receipt type,
 * printer, copy count and task. The call returns at once and the entry is written asynchronously,
 * so nothing here waits for or reports on the log write.
 */
package com.fensaren.orderpin.print

import app.log.LogUtils
import app.printer.helper.PrinterHelper
import com.fensaren.export_db.entity.CustomData
import com.fensaren.export_db.entity.PrinterEntity
import com.fensaren.export_db.entity.ReceiptSetting
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.isActive

class RetryPrintLauncher(
    private val scope: CoroutineScope,
    private val data: CustomData,
    private val receiptType: String,
    private val printerEntity: PrinterEntity,
    private val receiptSetting: ReceiptSetting,
) : () -> Unit {

    override fun invoke() {

        scope.launch(Dispatchers.Default) {
            // The scope's activity is checked only once, when the coroutine starts, so a scope
            // cancelled before then produces no entry.
            if (isActive) {
                LogUtils.log(
                    "print",
                    mapOf(
                        "func" to "retryHandlePrint",
                        "printType" to "auto",
                        "phase" to "success",
                        "orderId" to data.order_id,
                        "receiptType" to receiptType,
                        "printCondition" to data.print_condition,
                        "printerEntity" to printerEntity,
                        "extendId" to data.extend_id,
                        "count" to receiptSetting.count,
                        "is_delivery" to PrinterHelper.shouldPrintReceipt(
                            data,
                            receiptType,
                            data.print_condition
                        ),
                        "taskId" to data.taskId,
                        "addPrintWorkTime" to data.addPrintWorkTimestamp
                    )
                )
            }
        }
    }
}
