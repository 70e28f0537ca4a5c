/*
 * Singleton that tracks printer connection state in Compose snapshot maps and state values, and
 * broadcasts print task events through shared flows. updateConnectStatus runs its work in call
 * order on a single worker thread. It records the status per sn and, for connected or
 * disconnected, updates disconnectedPrinters (keyed by the task id looked up in taskIdBySn) and
 * abnormalStartTimes (keyed by sn). It then recomputes hasDisconnected and hasConnectedPrinters,
 * where the latter is true whenever any sn has an entry, even a disconnected one. The other
 * methods launch on Dispatchers.Default and emit to the flows, doing nothing when a nullable
 * taskId is null. taskIdBySn is only read here, so per-task disconnect tracking depends on entries
 * added elsewhere.
 */
package com.fensaren.project_common.new_printer.connectStatus

import androidx.collection.ArrayMap
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.fensaren.project_common.new_printer.PrinterStatus
import com.fensaren.project_common.new_printer.model.PrinterInfoModel
import com.fensaren.project_common.new_printer.model.PrinterInfoPair
import printevent.PrintRetryEvent
import printevent.PrintSaveDataEvent
import printevent.PrintTaskEvent
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.asCoroutineDispatcher
import java.util.concurrent.Executors
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch

/**
 * 管理打印机连接的连接状态
 */
class PrinterStatusManager private constructor() {

    companion object {

        /**
         * The synchronized lazy runs the private constructor once even when first reached from
         * several threads, and instance, getInstance and lazyInstance all return that same object.
         */
        private val instanceHolder = lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            PrinterStatusManager()
        }

        val instance: PrinterStatusManager
            @JvmName("instanceValue") get() = instanceHolder.value

        fun getInstance(): PrinterStatusManager = instanceHolder.value

        val lazyInstance: PrinterStatusManager
            get() = instanceHolder.value

        /**
         * These per-sn states live apart from printerStatuses: entityStatus creates a disconnected
         * state on the first request for an sn and returns that same object afterwards, and
         * updateConnectStatus does not write to them.
         */
        private val entityStates = java.util.concurrent.ConcurrentHashMap<String, androidx.compose.runtime.MutableState<com.fensaren.project_common.new_printer.PrinterStatus>>()

        /** The observable connection state shown for the printer with this sn (printer list rows). */
        fun entityStatus(sn: String): androidx.compose.runtime.MutableState<com.fensaren.project_common.new_printer.PrinterStatus> =
            entityStates.getOrPut(sn) { androidx.compose.runtime.mutableStateOf(com.fensaren.project_common.new_printer.PrinterStatus.disconnected) }

        // 定义事件总线状态
        enum class PrintTaskStatus {
            /**
             * success is emitted by printComplete and failed by printIncomplete.
             */
            pending, success, failed
        }
    }

    /**
     * Work launched here runs in parallel on the default pool, so events from separate calls have
     * no guaranteed order between them.
     */
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.Default)

    // 状态更新按调用顺序在单一线程上执行
    private val statusDispatcher = Executors.newSingleThreadExecutor().asCoroutineDispatcher()

    // 使用SnapshotStateMap来管理打印机状态, 每个打印机对应一个 PrinterStatus 状态, 通过 printerSn 来唯一标识打印机
    val printerStatuses = SnapshotStateMap<String, PrinterStatus>()

    // 打印相关的事件流
    val _retryEvents = MutableSharedFlow<PrintRetryEvent>()
    /**
     * With no replay or buffer, emit suspends until every current collector takes the event, and
     * an event sent while nobody collects is lost.
     */
    val _saveDataEvents = MutableSharedFlow<PrintSaveDataEvent>()
    /**
     * A new collector first gets up to the last four task events, and emit returns without waiting
     * while up to 64 more sit buffered for slow collectors.
     */
    val _printTaskEvents = MutableSharedFlow<PrintTaskEvent>(
        replay = 4,
        extraBufferCapacity = 64
    )
    val _printCompleteEvents = MutableSharedFlow<PrintTaskEvent>(
        replay = 4,
        extraBufferCapacity = 64
    )
    val retryEvents: SharedFlow<PrintRetryEvent> = _retryEvents.asSharedFlow()
    val saveDataEvents: SharedFlow<PrintSaveDataEvent> = _saveDataEvents.asSharedFlow()
    val printTaskEvents: SharedFlow<PrintTaskEvent> = _printTaskEvents.asSharedFlow()
    val printCompleteEvents: SharedFlow<PrintTaskEvent> = _printCompleteEvents.asSharedFlow()

    // 定义一个状态变量，表示是否有打印机断开连接
    val hasDisconnected = mutableStateOf(false)

    // 断开连接的打印机
    val disconnectedPrinters = SnapshotStateMap<String, PrinterStatus>()

    // 打印机sn对应的任务ID
    val taskIdBySn = ArrayMap<String, String>()

    /**
     * 记录断开连接的时间
     */
    private fun recordConnectTime(sn: String) {
        // Only the first timestamp is kept, so for disconnected, then connecting, then
        // disconnected again, the start time is that of the first drop.
        if (!abnormalStartTimes.containsKey(sn)) {
            abnormalStartTimes.put(sn, System.currentTimeMillis())
        }
    }

    /**
     * 清除断开连接的时间
     */
    private fun removeConnectTime(sn: String) {
        if (abnormalStartTimes.containsKey(sn)) {
            abnormalStartTimes.remove(sn)
        }
    }

    /**
     * 标记为断开状态
     */
    private fun markDisconnected(sn: String) {
        // The key here is a task id, not a printer sn.
        if (!disconnectedPrinters.containsKey(sn)) {
            disconnectedPrinters.put(sn, PrinterStatus.disconnected)
        }
    }

    /**
     * 清除断开状态
     */
    private fun removeDisconnected(sn: String) {
        if (disconnectedPrinters.containsKey(sn)) {
            disconnectedPrinters.remove(sn)
        }
    }

    // 忙碌中
    private val busy: MutableState<Boolean> = mutableStateOf(false)

    // 设置一个集合，记录连接时间异常的打印机
    val abnormalStartTimes = SnapshotStateMap<String, Long>()

    // 是否需要进行异常动作的标识
    val printCompleteFlags = SnapshotStateMap<String, Boolean>()

    // 记录打印异常的任务
    val abnormalTasks = ArrayMap<String, Boolean>()

    // 保存获取的打印机设备信息
    val printerInfoPairs = mutableStateMapOf<String, List<PrinterInfoPair>>()

    // 是否有连接的打印机
    val hasConnectedPrinters = MutableStateFlow(false)

    /**
     * 清空已保存的连接数据
     **/
    fun clearAll() {
        printerStatuses.clear()
        disconnectedPrinters.clear()
        hasDisconnected.value = false
        // Always false here, because the map was just cleared.
        hasConnectedPrinters.value = printerStatuses.isNotEmpty()
    }

    /**
     * 更新打印机连接状态
     * @param printer 打印机信息
     * @param status 打印机连接状态
     */
    fun updateConnectStatus(printer: PrinterInfoModel, status: PrinterStatus) {
        // The empty handler drops any exception from this block. Calls run one at a time, in
        // order, on a single worker thread, so the map writes happen later on that thread, not
        // in the caller.
        scope.launch(context = statusDispatcher + CoroutineExceptionHandler { _, _ ->

        }) {
            // 状态未变化时直接返回
            if (printerStatuses[printer.sn] == status) return@launch
            // 更新打印机状态
            printerStatuses[printer.sn] = status
            // 是否存在离线的打印机
            hasDisconnected.value = printerStatuses.containsValue(PrinterStatus.disconnected)
            // 同步单个打印机的状态变化
            when (status) {
                // Reconnecting clears the disconnect mark of the printer's task and forgets when
                // its abnormal period began.
                PrinterStatus.connected -> {
                    val taskId = taskIdBySn[printer.sn]
                    taskId?.let {
                        removeDisconnected(it)
                    }

                    removeConnectTime(printer.sn)
                }

                // Marks the printer's task as disconnected, if it has one, and starts the
                // abnormal-time clock for the sn.
                PrinterStatus.disconnected -> {
                    val taskId = taskIdBySn[printer.sn]
                    taskId?.let {
                        markDisconnected(it)
                    }

                    recordConnectTime(printer.sn)
                }

                else -> {}
            }
            // 是否有连接打印机
            hasConnectedPrinters.value = printerStatuses.isNotEmpty()
        }
    }

    // 标记该打印机需要进行异常动作
    fun addPrintAbnormalTask(printSn: String, taskId: String?) {
        // With a null task id, no flag is set. The flag stays true until printComplete resets it.
        taskId?.let {
            scope.launch {
                printCompleteFlags.put(printSn, value = true)
            }
        }
    }

    // 清除打印机的连接信息
    fun deletePrintState(printSn: String) {
        // Unlike updateConnectStatus, this runs on the default pool rather than the single worker,
        // so it can interleave with pending status updates. Any exception is dropped.
        scope.launch(context = CoroutineExceptionHandler { _, _ ->

        }) {
            val taskId = taskIdBySn[printSn]
            taskId?.let {
                // The disconnect mark is looked up by the printer's task id, and hasDisconnected
                // is recomputed only when such a mark existed.
                val stopPrinterSn = disconnectedPrinters[it]
                stopPrinterSn?.let {
                    removeDisconnected(taskId)
                    // 是否存在离线的打印机
                    hasDisconnected.value = printerStatuses.containsValue(PrinterStatus.disconnected)
                }
            }
            // 删除连接sn记录
            printerStatuses.remove(printSn)
            hasConnectedPrinters.value = printerStatuses.isNotEmpty()
        }
    }

    fun printComplete(taskId: String?, printSn: String) {
        scope.launch {
            // A null or empty task id still clears the flag, but no event is sent.
            if (taskId.isNullOrEmpty()) {
                printCompleteFlags[printSn] = false
                return@launch
            }
            // The same success event goes first to printTaskEvents and then to
            // printCompleteEvents. Either emit suspends only when its 64-slot buffer is full.
            _printTaskEvents.emit(PrintTaskEvent(PrintTaskStatus.success, taskId, printSn))
            // 通知打印完成
            _printCompleteEvents.emit(PrintTaskEvent(PrintTaskStatus.success, taskId, printSn))
            // 清除标识位, 代表不需要进行异常动作了
            printCompleteFlags[printSn] = false
        }
    }

    /**
     * state is passed on unchanged inside the retry event together with the task id and sn.
     */
    fun printFailRetry(taskId: String?, state: Boolean, printSn: String) {
        scope.launch {
            taskId?.let {
                _retryEvents.emit(PrintRetryEvent(it, state, printSn))
            }
        }
    }

    fun printIncomplete(taskId: String?) {
        scope.launch {
            taskId?.let {
                // The failure event is built without a printer sn.
                _printTaskEvents.emit(PrintTaskEvent(PrintTaskStatus.failed, it))
            }
        }
    }

    /**
     * 发送打印数据格式保存事件
     */
    fun printingSaveDataFormat(taskId: String?, printSn: String, printFormat: String) {
        // The event constructor takes the format before the sn, unlike this method's parameters.
        scope.launch {
            taskId?.let {
                _saveDataEvents.emit(PrintSaveDataEvent(it, printFormat, printSn))
            }
        }
    }
}
