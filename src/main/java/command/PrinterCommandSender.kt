package command

import printer.utils.PrinterLog

/**
 * Reports a print to the print log (PrinterLog.sendLog) under the names the printer pages use:
 * confirmTime is the user, remark the content, tableNo the print type, template the printer id.
 */
object PrinterCommandSender {
    suspend fun sendPrintCommand(
        shopId: String,
        confirmTime: String,
        orderId: String,
        paperType: String,
        quantity: Int,
        remark: String,
        tableNo: Int,
        template: String,
    ) = PrinterLog.sendLog(
        shopId,
        confirmTime,
        orderId,
        paperType,
        quantity,
        content = remark,
        printType = tableNo,
        printerId = template,
    )
}
