package printer

import printer.utils.PrinterLog

/**
 * Logs a print (PrinterLog.sendLog) with the argument order the checkout's pre-checkout print
 * uses: shop, user, order, paper type, count, result, content, print type, connection, printer.
 */
object PrinterCommandSender {
    suspend fun sendCommand(
        shopId: String,
        userId: String,
        orderId: String,
        paperType: String,
        printCount: Int,
        printResult: Int,
        content: String,
        printType: Int,
        connectType: String?,
        printerId: String,
    ) = PrinterLog.sendLog(
        shopId = shopId,
        userId = userId,
        orderId = orderId,
        paperType = paperType,
        printCount = printCount,
        printResult = printResult,
        content = content,
        printType = printType,
        connectType = connectType ?: "Bluetooth",
        printerId = printerId,
    )
}
