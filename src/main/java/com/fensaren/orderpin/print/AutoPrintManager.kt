/*
 * Reads print tasks from the shared websocket print channel on a background coroutine and decides,
 * one task at a time, whether to reject it, print it at once, or report a pending status before
 * printing. startSubscribe must be called first; it creates the scope and launches the loop, which
 * hands each task to processPrintTask. Client tasks print immediately, while server tasks print
 * only after the status sync succeeds. An exception thrown while processing is logged, and the
 * same task is sent back into the channel after a delay.
 */
package com.fensaren.orderpin.print

import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.GsonUtils
import com.fensaren.data.printer.repository.PrinterRepository
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.export_db.entity.CustomData
import com.fensaren.project_common.new_printer.connectStatus.PrinterStatusManager.Companion.PrintTaskStatus
import ext.orFalse
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import app.log.LogUtils
import app.common.util.ToastHelper
import app.websocket.AppWebSocketManager

/**
 * This class subscribes to the print channel and handles the auto print logic
 */
class AutoPrintManager(
    private val userRepository: UserRepository,
    private val printRepository: PrinterRepository,
    private val printDispatcher: PrintDispatcher,
) {
    /**
     * Blocks a second startSubscribe from launching another loop, and is checked again before each
     * channel item.
     */
    private var isSubscribed: Boolean = false
    private var scope: CoroutineScope? = null

    private suspend fun getUserIdOrNull(): String? {
        return try {
            userRepository.getUserId2()
        } catch (e: Throwable) {
            // Returns null after a toast and a log so that processPrintTask drops the task quietly
            // instead of throwing into the loop's retry path.
            ToastHelper.instance.showInfoText("getUserId failed！")
            logException("userRepository.getUserId failed!", e)
            null
        }
    }

    /**
     * Call the printDispatch component by whether it is a label print or not
     */
    private suspend fun dispatchPrint(printTask: CustomData) {
        // is_label_print is nullable, so both null and false take the receipt path.
        if (printTask.is_label_print == true) {
            printDispatcher.handleTagPrint(printTask)
        } else {
            printDispatcher.handlePrint(printTask)
        }
    }

    private fun shouldRejectAutoPrint(printTask: CustomData, userId: String): Boolean {
        // Rejects only when all five hold: tablet device, merchant trigger, operator equal to the
        // current user, trigger device equal to this device, and not an internal message.
        return printTask.device_type == "tablet" && printTask.trigger_source == "merchant" && printTask.operator_id == userId && printTask.triggerDeviceId == DeviceUtils.getUniqueDeviceId() && !printTask.isInternalMessage.orFalse()
    }

    private fun logException(msg: String, e: Throwable? = null, data: CustomData? = null) {
        LogUtils.writeLog(
            "Exception",
            buildMap {
                put("msg", msg)
                // Holds the throwable's message, or an empty string when no throwable is given.
                put("phase", e?.message ?: "")
                if (data != null) {
                    putAll(taskToLogMap(data))
                }
            }
        )
    }

    private fun logPrint(msg: String, data: CustomData?) {
        LogUtils.writeLog(
            "Print",
            buildMap {
                put("msg", msg)
                if (data != null) {
                    putAll(taskToLogMap(data))
                }
            }
        )
    }

    private suspend fun processPrintTask(printTask: CustomData) {
        val userId = getUserIdOrNull() ?: return

        val socketType = if (printTask.isInternalMessage.orFalse()) "Client" else "Server"
        LogUtils.writeLog(
            "WebSocketData",
            "$socketType Socket Data: ${GsonUtils.toJson(printTask)}"
        )

        if (shouldRejectAutoPrint(printTask, userId)) {
            logException("Server AutoPrint reject", data = printTask)
            // Even a rejected task gets a pending status sync, and that sync's result is not
            // checked.
            syncPrintTaskStatus(printTask, PrintTaskStatus.pending.name)
            return
        }


        // client消息，直接打印
        if (printTask.isInternalMessage.orFalse()) {
            logPrint("Client AutoPrint", printTask)
            dispatchPrint(printTask)
            return
        }


        // server消息，同步状态成功才下一步
        logPrint("Server AutoPrint", printTask)
        // A failed sync comes back as a Result rather than an exception, so it is only logged: the
        // task is neither printed nor retried.
        syncPrintTaskStatus(printTask, status = PrintTaskStatus.pending.name)
            .onSuccess {
                dispatchPrint(printTask)
            }
            .onFailure {
                logException("syncPrintTaskStatus failed", it, printTask)
            }
    }

    fun startSubscribe() {
        if (isSubscribed) return
        isSubscribed = true

        // SupervisorJob keeps a failing retry coroutine from cancelling the loop coroutine that
        // shares this scope.
        scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

        val handler = CoroutineExceptionHandler { _, throwable ->
            logException("subscribePrintChannel CoroutineExceptionHandler", throwable)
        }

        scope?.launch(handler) {
            subscribePrintChannelLoop()
        }
    }

    private suspend fun subscribePrintChannelLoop() {
        // Suspends while waiting for each item and ends only when the channel closes or the break
        // below runs.
        for (printTask in AppWebSocketManager.printChannel) {
            if (!isSubscribed) break
            try {
                processPrintTask(printTask)
            } catch (e: Throwable) {
                logException("processPrintTask failed, will retry", e, printTask)
                // 确保 scope 存在才重试写入
                scope?.launch {
                    delay(3000)
                    AppWebSocketManager.printChannel.trySend(printTask)
                }
            }
        }
    }

    private suspend fun syncPrintTaskStatus(printTask: CustomData, status: String): Result<Any> {
        return try {
            val user = userRepository.getUserInfoFromLocal()
            // A missing local user or shop id gives an empty storeId, and the sync call is still
            // made.
            val storeId = user?.user?.shopId ?: ""
            printRepository.syncPrintTaskStatus(
                storeId = storeId,
                status = status,
                taskId = printTask.taskId
            )
        } catch (e: Throwable) {
            // Any throwable from the lookup or the repository call becomes Result.failure, so
            // callers branch on the result instead of catching.
            Result.failure(e)
        }
    }

    private fun taskToLogMap(printTask: CustomData): Map<String, String> {
        // Null fields become empty strings, so every log entry carries the same eight keys with
        // String values.
        return mapOf(
            "orderId" to (printTask.order_id ?: ""),
            "deviceType" to (printTask.device_type ?: ""),
            "printCondition" to (printTask.print_condition ?: ""),
            "receiptType" to (printTask.receiptType ?: ""),
            "taskId" to (printTask.taskId ?: ""),
            "trigger_source" to (printTask.trigger_source ?: ""),
            "operator_id" to (printTask.operator_id ?: ""),
            "isInternalMessage" to (printTask.isInternalMessage?.toString() ?: "")
        )
    }
}
