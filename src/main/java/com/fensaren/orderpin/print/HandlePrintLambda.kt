/*
 * Requests the print content for one order on one printer, then logs the request. Each instance is
 * fixed to a printer, its position, the receipt setting, the paper type and the full printer list.
 * Each call passes the order's data to the dispatcher's printer repository, along with a failure
 * reporter and a success launcher, and then logs a "done" entry. The printer list goes to both
 * callbacks and is joined by name for the log.
 */
package com.fensaren.orderpin.print

import app.common.util.ShopUtil
import app.log.LogUtils
import app.printer.helper.PrinterHelper
import com.fensaren.export_db.entity.CustomData
import com.fensaren.export_db.entity.PrinterEntity
import com.fensaren.export_db.entity.ReceiptSetting

class HandlePrintLambda(
    private val index: Int,
    private val dispatcher: PrintDispatcher,
    private val setting: ReceiptSetting,
    private val paperType: String,
    private val printer: PrinterEntity,
    private val printers: List<PrinterEntity>,
) {
    suspend operator fun invoke(customData: CustomData) {
        // Ties the request to this printer's slot in the task: for example, taskId 42 with index 3
        // gives "42_P3".
        val taskPrintKey = "${customData.taskId}_P${index}"
        // Parameters left out here keep their defaults
        dispatcher.printerRepository.queryPrintContent(
            ShopUtil.getShopId2(dispatcher.shopRepository),
            customData.order_id,
            customData.order_id,
            paperType,
            customData.print_condition,
            customData.extend_id,
            printer,
            setting.count,
            isDelivery = PrinterHelper.shouldPrintReceipt(customData, paperType, customData.print_condition),
            onFailure = PrintFailureReporter(printers, printer, customData),
            onSuccess = PrintSuccessLauncher(dispatcher, printers, printer, customData, paperType, setting),
            taskPrintKey = taskPrintKey,
            addPrintWorkTimestamp = customData.addPrintWorkTimestamp,
        )
        // Runs only after queryPrintContent returns. The shop id and is_delivery value are
        // computed again from the same inputs, so the log mirrors the request.
        LogUtils.log(
            "print",
            mapOf(
                "func" to "PrintDispatcher.print",
                "phase" to "done",
                "printType" to "auto",
                "shopId" to ShopUtil.getShopId2(dispatcher.shopRepository),
                "printerList" to printers.joinToString(",") { it.name },
                "currentPrinter" to printer.name,
                "orderId" to customData.order_id,
                "subOrderId" to customData.order_id,
                "paperType" to paperType,
                "printCondition" to customData.print_condition,
                "printerEntity" to printer,
                "extendId" to customData.extend_id,
                "count" to setting.count,
                "is_delivery" to PrinterHelper.shouldPrintReceipt(customData, paperType, customData.print_condition),
                "taskId" to customData.taskId,
                "addPrintWorkTime" to customData.addPrintWorkTimestamp,
            )
        )
    }
}
