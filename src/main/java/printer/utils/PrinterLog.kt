/*
 * Reports print jobs to EventLogger under the "print" action, running on Dispatchers.IO so callers
 * can use it from any coroutine. The first overload only renames label-print arguments: remark
 * becomes content, printStatus becomes printType and printerSn becomes printerId, leaving
 * printResult at 1 and connectType at "Bluetooth". The main overload flattens its arguments into
 * one string-keyed map, turning the numeric result and type codes into text labels.
 */
package printer.utils

import com.blankj.utilcode.util.TimeUtils
import app.common.util.EventLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object PrinterLog {

    /**
     *
     * @param orderId 订单id
     * @param shopId 打印的店铺id
     * @param paperType 小票size
     * @param printCount 小票份数
     * @param printResult 1 为成功，其他为失败
     * @param printType 1 为自动打印，其他为手动打印
     * @param content 打印内容
     */
    /** sendLog with the names of the label print path: remark (content), status (type), sn. */
    suspend fun sendLog(
        shopId: String,
        userId: String,
        orderId: String,
        paperType: String,
        printCount: Int,
        remark: String,
        printStatus: Int,
        printerSn: String
    ) = sendLog(shopId, userId, orderId, paperType, printCount, content = remark, printType = printStatus, printerId = printerSn)

    /**
     * Suspends until the event has been handed to sendEventLog; printResult and connectType
     * default, so most callers pass only the remaining fields.
     */
    suspend fun sendLog(
        shopId: String,
        userId: String,
        orderId: String,
        paperType: String,
        printCount: Int,
        printResult: Int = 1,
        content: String,
        printType: Int,
        connectType: String = "Bluetooth",
        printerId: String
    ) {
        withContext(Dispatchers.IO) {

            // Only the exact value 1 maps to "Success" or "Auto"; for example printResult 0 or 2
            // both give "Failed", and printType 2 gives "Manual". print_time is taken when this
            // map is built, not when printing happened.
            val extProperties: Map<String, Any> = mapOf(
                "print_time" to TimeUtils.getNowString(),
                "shop_id" to shopId,
                "order_id" to orderId,
                "paper_type" to paperType,
                "print_count" to printCount,
                "print_result" to if (printResult == 1) {
                    "Success"
                } else "Failed",
                "content" to content,
                "print_type" to if (printType == 1) {
                    "Auto"
                } else "Manual",
                "request_user_id" to userId,
                "connect_type" to connectType,
                "printer_id" to printerId
            )
            // All fields travel as the data map of a single event whose action is always "print".
            EventLogger.sendEventLog(
                action = "print",
                data = extProperties
            )
        }
    }
}
