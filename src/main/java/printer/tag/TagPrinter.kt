/*
 * Manages one label printer, connecting it over Bluetooth, LAN or USB either through a driver
 * created by BrotherDriverFactory (brandName "brother") or through a TSPL channel, and prints
 * queued PrintDataModel items one at a time. addTask appends to taskQueue and calls startPrint,
 * which runs a single loop on a one-thread dispatcher: it confirms the connection through
 * checkPrintConnectStatus, moves each task into the one-slot pendingQueue, and calls write, which
 * sends it down the brand's path inside retryPrint. Success goes through onPrintComplete, which
 * caches the task by completion time so repeats are skipped and then frees the slot. Failure goes
 * through handlePrintException, which puts the pending task back at the head after a delay.
 * Connection failures are retried with growing delays before onFail is reported, and each status
 * change is pushed to PrinterStatusManager.
 */
package printer.tag

import android.app.Application
import android.hardware.usb.UsbDevice
import brotherdriver.BrotherDriverFactory
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.Utils
import com.obvovan.sdk.lmprinter.GetStatusError
import com.obvovan.sdk.lmprinter.MediaInfo
import com.obvovan.sdk.lmprinter.OpenChannelError
import com.obvovan.sdk.lmprinter.PrinterDriver
import com.obvovan.sdk.lmprinter.PrinterDriverGenerateResult
import com.obvovan.sdk.lmprinter.setting.PrintSettings
import com.fensaren.project_common.new_printer.PrinterConnectType
import com.fensaren.project_common.new_printer.PrinterStatus
import com.fensaren.project_common.new_printer.connectStatus.PrinterStatusManager
import com.fensaren.project_common.new_printer.exception.PrinterException
import com.fensaren.project_common.new_printer.model.PrintDataModel
import com.fensaren.project_common.new_printer.model.PrinterInfoModel
import com.fensaren.project_common.new_printer.model.TagPrinterDataModel
import java.io.IOException
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withTimeoutOrNull
import okhttp3.internal.threadFactory
import printsettings.MwPrintSettings
import printsettings.PjPrintSettings
import printsettings.PrintSettingsBase
import printsettings.PtPrintSettings
import printsettings.QlPrintSettings
import printsettings.RjPrintSettings
import printsettings.TdPrintSettings
import tspl.TspChannel
import tspl.TspChannelFactory
import tspl.TspConnection

/**
 * Holds the connection objects, queues and counters for the single printer passed in; the Brother
 * fields are filled only by connectBrotherDriver and the TSPL fields only by connectTspl and
 * onTsplConnected.
 */
class TagPrinter(private val printer: PrinterInfoModel) : PrinterDevice {

    /** 标签打印机相关字段 */
    // TSPL 连接对象(标签打印机)
    private var tspConnection: TspConnection? = null
    // Brother 打印机驱动结果(标签打印机)
    private var brotherResult: PrinterDriverGenerateResult? = null

    // Brother 打印机设置(标签打印机)
    private var printSettings: PrintSettings? = null

    // Brother 打印机媒体信息(标签打印机)
    private var mediaInfo: MediaInfo? = null

    // tsp 打印频道(标签打印机)
    private var tspChannel: TspChannel? = null

    // 打印机频道(标签打印机)
    private var channelId: Int? = null

    // 连接信息(标签打印机)
    private var connectInfo : String? = null

    /**
     * startPrint uses isActive on this job so only one print loop runs at a time, and disconnect
     * cancels it.
     */
    private var printJob: Job? = null // 控制打印协程启动

    /**
     * Receives both connection status changes (notifyPrinterStatus) and completed task ids
     * (saveCompletedTask).
     */
    private val statusManager = PrinterStatusManager.getInstance()

    /** 标签打印机相关字段结束 */

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    // 最多只能有一个待提交的打印任务，用于 write 流程中打印
    private val pendingQueue = ArrayBlockingQueue<PrintDataModel>(1)

    // 任务队列，用于存放所有待打印的任务
    private val taskQueue = CopyOnWriteArrayList<PrintDataModel>()

    // 控制 write() 并发
    private val writeMutex = Mutex()

    // 已完成打印的任务缓存 Map<完成时间戳, 任务>
    private val completedTasks = ConcurrentHashMap<Long, PrintDataModel>()

    // 标签打印队列
    private val dispatcher =
        Executors.newFixedThreadPool(1, threadFactory(printer.sn, false))
            .asCoroutineDispatcher()

    // 控制 checkPrintConnectStatus 的 connect 并发
    private val connectMutex = Mutex()

    // 最大重试次数
    private val maxConnectRetries = 3

    // 失败次数
    private var failCount = 0

    // 获取状态
    @Volatile
    private var status: PrinterStatus = PrinterStatus.disconnected

    // 达到该打印次数后软重连
    private val softReconnectThreshold : Int = 80

    /**
     * Completed prints since the last soft reconnect or disconnect; both reset it to 0.
     */
    private var printCount = 0

    init {
        // 周期清理过期任务缓存
        scope.launch {
            // The loop has no exit condition, so it runs for as long as scope is not cancelled.
            while (true) {
                // pendingQueue 和 taskQueue 都为空时才清理过期任务
                if (completedTasks.isNotEmpty() && pendingQueue.isEmpty() && taskQueue.isEmpty()) {
                    val now = System.currentTimeMillis()
                    val expireTime = 2 * 60 * 1000L  // 2分钟
                    // Keys are completion times, so an entry stored at t is dropped once now
                    // exceeds t + 120000; with checks one minute apart, and none while either
                    // queue holds work, an entry can live longer than two minutes.
                    val expiredKeys = completedTasks.keys.filter { now - it > expireTime }
                    expiredKeys.forEach { completedTasks.remove(it) }
                }
                delay(60 * 1000L)  // 每分钟检查一次
            }
        }
    }

    /**
     * 创建打印设置(标签打印机)
     *
     * @param driver 打印机驱动
     * @return Brother 打印机打印机打印设置
     */
    fun createPrintSettings(driver: PrinterDriver?) : PrintSettings? {
        // The settings are built once and reused; connectBrotherDriver and
        // closeBrotherChannel(true) reset the field to null so the next call rebuilds them for the
        // current driver.
        if (printSettings == null) {
            val appContext: Application = Utils.getApp()
            driver?.let {
                it.printerStatus?.printerStatus?.model?.let { model ->
                    /** 通过驱动获取机器型号信息 */
                    val modelName = model.name
                    // The model name prefix picks the settings helper; an unmatched prefix gives
                    // null, so no settings are stored and brotherPrinterWrite sends the item to
                    // retry handling.
                    val helper: PrintSettingsBase? = when {
                        modelName.startsWith("PJ") -> PjPrintSettings(appContext, model)
                        modelName.startsWith("MW") -> MwPrintSettings(appContext, model)
                        modelName.startsWith("RJ") -> RjPrintSettings(appContext, model)
                        modelName.startsWith("QL") -> QlPrintSettings(appContext, model)
                        modelName.startsWith("TD") -> TdPrintSettings(appContext, model)
                        modelName.startsWith("PT") -> PtPrintSettings(appContext, model)
                        else -> null
                    }

                    // 对标签打印机在打印前进行定制化
                    helper?.getSettingItems()?.forEach { (key, value) ->
                        helper.updateSetting(key, value)
                    }

                    // A null here leaves printSettings null, so a later call tries again instead
                    // of returning a cached value.
                    printSettings = helper?.getPrintSettings()
                }
            }
        }
        return printSettings
    }

    fun getPrinter(): PrinterInfoModel {
        return printer
    }

    /**
     * 获取打印机状态
     */
    fun getCurrentStatus(): PrinterStatus {
        // Reads the same volatile field as getStatus, so callers on other threads see the latest
        // updateStatus write.
        return status
    }

    /**
     * 获取打印机状态
     */
    override fun getStatus(): PrinterStatus {
        return status
    }

    /**
     * 更新打印机状态
     */
    private fun updateStatus(newStatus: PrinterStatus) {
        status = newStatus
        LogUtils.e("${printer.brandName} tag printer ---- updateStatus $status")
        // The field is written before the manager is notified, so anything reacting to the
        // notification reads the new status.
        notifyPrinterStatus(printer, newStatus)
    }

    /**
     * 通知状态管理器打印机状态
     */
    fun notifyPrinterStatus(printer: PrinterInfoModel, status: PrinterStatus) {
        statusManager.updateConnectStatus(printer, status)
    }

    /**
     * 处理连接失败，触发定时重连或通知上层失败
     */
    private fun handleConnectFail(
        e: Exception,
        onFail: (Exception) -> Unit,
        onSuccess: () -> Unit
    ) {
        // failCount is reset only in addTask. With maxConnectRetries 3, the first three failures
        // schedule retries after 3000, 4000 and 5000 ms (2000 + failCount * 1000), and the fourth
        // failure calls onFail.
        failCount++
        if (failCount <= maxConnectRetries) {
            scope.launch {
                delay(2000L + failCount * 1000L) // 延时重连
                // The retry goes back through checkPrintConnectStatus with the original callbacks,
                // so a printer already marked connected short-circuits, and the final outcome
                // reaches whoever made the first attempt.
                checkPrintConnectStatus(onFail) {
                    onSuccess()
                    // The print loop may have been cancelled by the failed attempt; restart it.
                    if (taskQueue.isNotEmpty()) startPrint()
                }
            }
        } else {
            // 这里不触发打印报错，只通知连接失败
            onFail(e)
        }
    }

    /**
     * 处理打印过程中的异常
     */
    private fun handlePrintException(e: Exception) {
        // Only an IOException or a message containing "read failed" drops the connection; other
        // errors, such as the PrinterException from exhausted retries, keep it and just requeue
        // the task.
        val isSocketError =
            e is IOException || e.message?.contains("read failed", ignoreCase = true) == true
        if (isSocketError) {
            LogUtils.e("${printer.brandName} tag printer ---- socket error, reconnecting...")
            disconnect()
        }
        // The requeue runs in scope rather than in printJob, so it survives the cancellation that
        // disconnect() applies to the print loop that called this method.
        scope.launch {
            // 延迟后再重试
            delay(1500)
            // 取出刚才任务，重新放到任务队列的头部
            pendingQueue.poll()?.let { task ->
                if (taskQueue.none { it.printerTaskId == task.printerTaskId }) {
                    // Putting the task at index 0 keeps its place ahead of tasks added while it
                    // was printing; the id check stops a second copy when the task is already back
                    // in taskQueue.
                    taskQueue.add(0, task)
                }
                startPrint()
            }
        }
    }

    /**
     * 打印完成处理(标签打印机)，包括打印信息缓存
     */
    private suspend fun onPrintComplete(printDataModel: PrintDataModel) {
        // 缓存最近完成的任务
        cacheCompletedTask(printDataModel)
        // The task is cached before pendingQueue is cleared, so an addTask arriving in between
        // still finds it in one of the two places and skips it as a duplicate.
        LogUtils.e("${printer.brandName} tag printer ---- print complete: ${printDataModel.printerTaskId}")
        // 通知状态管理器任务已完成
        saveCompletedTask(printDataModel.printerTaskId ?: "", printer.sn)
        // Freeing the slot lets the next offer in the startPrint loop succeed at once.
        pendingQueue.clear()
        // 达到一定打印次数后软重连
        printCount++
        if (softReconnectThreshold > 0 && printCount >= softReconnectThreshold) {
            // On the 80th completed print the Brother channel is closed with its driver kept, and
            // connect() is called again. For TSPL, closeBrotherChannel does nothing and connect()
            // goes through reconnectTspl, which opens a fresh channel.
            LogUtils.e("${printer.brandName} tag printer ---- $softReconnectThreshold prints reached, soft reconnect")
            // brother 只关闭通道，不销毁 driver
            closeBrotherChannel(false)
            delay(800)
            // The empty callbacks mean the outcome is not reported; the status field changes only
            // if the connect path itself calls disconnect().
            connect(0L,{}, {})
            printCount = 0
        } else {
            // Prints below the threshold just wait 300 ms before the loop takes the next task.
            delay(300)
        }
    }

    /**
     * 检查打印机连接状态
     */
    override fun checkPrintConnectStatus(onFail: (Exception) -> Unit, onSuccess: () -> Unit) {
        // Runs in scope, so the callbacks fire on a Default dispatcher thread, not on the caller's
        // thread.
        scope.launch {
            // 状态已连接直接返回
            if (getCurrentStatus() == PrinterStatus.connected) {
                onSuccess()
                return@launch
            }

            // 并发控制：只允许一个线程执行 connect()
            connectMutex.withLock {
                // Only connects started here set the status to connected, and they set it before
                // onSuccess runs.
                connect(0L, {
                    updateStatus(PrinterStatus.connected)
                    onSuccess()
                }, { e ->
                    handleConnectFail(e, onFail, onSuccess)
                })
            }
        }
    }

    /**
     * 断开打印链接
     */
    override fun disconnect() {
        // The loop is cancelled first so it takes no further tasks. The Brother result, settings
        // and media info are then dropped, and TSPL close errors are ignored so the fields are
        // always cleared.
        printJob?.cancel() // 停止打印协程
        closeBrotherChannel(true)
        try {
            tspChannel?.close()
        } catch (_: Exception) {  }
        tspChannel = null
        tspConnection = null
        // Setting disconnected makes the next checkPrintConnectStatus run a full connect instead
        // of returning early.
        updateStatus(PrinterStatus.disconnected)
        printCount = 0  // 重置打印计数
    }

    /**
     * 添加打印任务
     */
    override fun addTask(data: PrintDataModel) {
        LogUtils.e("${printer.brandName} tag printer ---- add task ${data.printerTaskId}")
        // Duplicates are rejected in three places: recently completed tasks, tasks waiting in
        // taskQueue, and the one held in pendingQueue while it prints.
        val isRecentCompleted = completedTasks.values.any { it.printerTaskId == data.printerTaskId }
        if (isRecentCompleted) {
            LogUtils.e("${printer.brandName} tag printer ---- task already completed recently, skipped")
            return
        }

        // 判断任务是否已存在于任务队列或正在打印队列中
        val isInQueue = taskQueue.any { it.printerTaskId == data.printerTaskId } ||
                pendingQueue.any { it.printerTaskId == data.printerTaskId }

        if (isInQueue) {
            LogUtils.e("${printer.brandName} tag printer ---- task already in queue or processing, duplicate skipped")
            return
        } else {
            // failCount is reset so a new task gets the full set of connection retries, and
            // startPrint returns at once if a loop is already running.
            taskQueue.add(data)
            // 清空失败重试次数
            failCount = 0
            // 触发打印队列处理的协程
            startPrint()
        }
    }

    /**
     * 判断是否有待打印的任务
     */
    override fun hasPendingTasks(): Boolean {
        // A task stays in pendingQueue until it completes or is requeued, so it counts as pending
        // while it prints.
        return taskQueue.isNotEmpty() || pendingQueue.isNotEmpty()
    }

    /**
     * 缓存已完成的打印任务（用于重复任务检查）
     */
    private fun cacheCompletedTask(printDataModel: PrintDataModel) {
        val printTaskId = printDataModel.printerTaskId
        // Tasks without an id are not cached, so they are never caught by the completed-task
        // duplicate checks.
        if (printTaskId.isNullOrEmpty()) return
        // Map<完成时间戳, 任务>
        var doneAt = System.currentTimeMillis()
        // Timestamps are bumped until a free key is found: two tasks finished in the same
        // millisecond t are stored at t and t+1.
        while (completedTasks.putIfAbsent(doneAt, printDataModel) != null) doneAt++
    }

    /**
     * 通知状态管理器打印完成的 taskID
     */
    fun saveCompletedTask(taskId: String?, printSn: String) {
        // onPrintComplete passes "" when the task id is null.
        statusManager.printComplete(taskId, printSn)
    }

    /**
     * 启动任务队列
     */
    private fun startPrint() {
        // Without this check, a second addTask would cancel a running loop part-way through a
        // print.
        if (printJob?.isActive == true) return  // 避免重复启动

        printJob?.cancel() // 防止多次触发堆积任务
        // The dispatcher has one thread named after the printer serial, and the blocking offer and
        // the prints run on it rather than on the shared Default pool.
        printJob = scope.launch(dispatcher) {
            // 打印前检查打印是否可以链接
            val printerStatusValid = suspendCancellableCoroutine { cont ->
               checkPrintConnectStatus({ _ ->
                   // 连接失败时返回 false，阻断后续打印
                   if (cont.isActive) { cont.resume(false) }
                }, {
                   // The isActive checks ignore a second resume, since success and failure
                   // callbacks may both reach the same continuation through the retry chain.
                   if (cont.isActive) { cont.resume(true) }
                })
            }

            // When connection fails for good, the tasks stay in taskQueue until a later addTask or
            // a successful reconnect restarts the loop.
            if (!printerStatusValid) return@launch

            // 打印状态正常，尝试从任务队列取出任务注入打印队列中，并触发打印命令
            // A loop cancelled by disconnect() stops here; the retry that requeues its task starts a new one.
            while (isActive && taskQueue.isNotEmpty()) {
                // firstOrNull covers the list being emptied by another thread between the
                // isNotEmpty check and this read.
                val task = taskQueue.firstOrNull() ?: break

                // completedTasks 已经存在打印任务时，只需要移除
                val isAlreadyCompleted = completedTasks.values.any { it.printerTaskId == task.printerTaskId }
                // The task is removed before the completed check, so one that already printed is
                // dropped rather than printed twice.
                taskQueue.remove(task)
                if (isAlreadyCompleted) {
                    continue
                }

                // 尝试最多等待一段时间，保证不会死等
                val added = pendingQueue.offer(task, 5, TimeUnit.SECONDS)
                // The slot is normally empty here; after a failure it stays taken until
                // handlePrintException polls it about 1.5 s later, so the offer can wait that
                // long, and up to 5 s in all.
                if (added) {
                    // 成功加入打印队列，启动打印命令
                    write()
                } else {
                    // 加入失败，清空打印队列，并把任务重新放回队列头部
                    pendingQueue.clear()
                    // On timeout the stale slot is cleared and the task goes back to the head, so
                    // the loop tries it again on the next pass.
                    taskQueue.add(0, task)
                }
            }
        }
    }

    /**
     * 关闭已连接的 Brother 打印通道
     */
    private fun closeBrotherChannel(closeResult : Boolean) {
        // TSPL printers skip this entirely. With closeResult false the driver result is kept, so
        // connectBrother can check it again; with true, the next connect creates a new driver.
        if (printer.brandName == "brother") {
            try {
                brotherResult?.driver?.closeChannel()
            } catch (e: Exception) {
                LogUtils.e("${printer.brandName} tag printer ---- closeChannel failed", e)
            }

            if (closeResult) {
                brotherResult = null
                printSettings = null
                mediaInfo = null
            }
        }
    }

    /**
     * 打印机链接
     *
     * @param onSuccess 链接成功回调
     * @param onFail 链接失败回调
     */
    fun connect(delay: Long, onSuccess: () -> Unit, onFail: (Exception) -> Unit) {
        // The delay parameter is not read in this body; callers here pass 0L.
        try {
            var connectInfo = ""
            val sn = printer.sn
            // 获取连接打印机通道ID 及连接信息
            val channelId = when (printer.connectType) {
                PrinterConnectType.bluetooth -> {
                    connectInfo = sn
                    2
                }
                PrinterConnectType.lan -> {
                    connectInfo = sn
                    3
                }
                PrinterConnectType.usb -> {
                    val (vendorId, productId) = parseUsbIds(sn)
                    val device: UsbDevice? = UsbDeviceFinder().findDevice(vendorId, productId)
                    if (device != null) {
                        connectInfo = device.deviceName
                    }
                    1
                }
                else -> 0
            }

            // connectInfo stays blank for an unknown connect type or a USB device that was not
            // found, so both fail here with the blank-serial error.
            if (connectInfo.isBlank()) {
                onFail(PrinterException("Printer sn cannot be blank"))
                return
            }

            if (printer.connectType == PrinterConnectType.usb) {
                LoadingIndicators.show(Utils.getApp())
            }

            /**
             * 连接打印机，不同厂商不同策略
             * brother: 已连接时直接触发回调，否则重新连接
             * tspl: 每次连接前先关闭已有通道再重新连接
             */
            if (printer.brandName == "brother") {
                connectBrother(channelId, connectInfo, onSuccess, onFail)
            } else {
                reconnectTspl(channelId, connectInfo, onSuccess, onFail)
            }
        } catch (e: Exception) {
            // Any exception thrown here, for example by parseUsbIds, is passed to onFail rather
            // than to the caller.
            LogUtils.e("${printer.brandName} tag printer ---- connect exception", e)
            onFail(e)
        }
    }

    /**
     * 连接 Brother 打印机并执行状态检查
     *
     * @param onSuccess 成功回调
     * @param onFail 失败回调
     */
    private fun connectBrother(
        channelId: Int,
        connectInfo: String,
        onSuccess: () -> Unit,
        onFail: (Exception) -> Unit
    ) {
        // With no stored driver, statusError is null and never equals NoError, so a new driver is
        // created; a stored driver whose status reports NoError is reused without reopening.
        val driver = brotherResult?.driver
        val statusError = driver?.printerStatus?.error?.code

        if (statusError == GetStatusError.ErrorCode.NoError) {
            onSuccess()
        } else {
            connectBrotherDriver(channelId, connectInfo, onSuccess, onFail)
        }
    }

    /**
     * 重连 TSPL 打印机（先关闭已有通道，再重新连接）
     */
    private fun reconnectTspl(
        channelId: Int,
        connectInfo: String,
        onSuccess: () -> Unit,
        onFail: (Exception) -> Unit
    ) {
        // Each TSPL connect, including the soft reconnect, closes any existing channel and opens a
        // new one.
        try {
            tspChannel?.close()
        } catch (_: Exception) {}

        tspConnection = null
        tspChannel = null

        connectTspl(channelId, connectInfo, onSuccess, onFail)
    }

    /**
     * 添加 Brother 打印机
     *
     * @param channelId 添加 Brother 打印机通道
     * @param connectInfo 添加 Brother 打印机信息
     * @param onSuccess 添加 Brother 打印机成功回调
     * @param onFail 添加 Brother 打印机失败回调
     */
    private fun connectBrotherDriver(channelId: Int, connectInfo: String, onSuccess: () -> Unit, onFail: (Exception) -> Unit) {
        try {
            // 执行驱动连接
            val result = BrotherDriverFactory.createDriver(Utils.getApp(), channelId, connectInfo)
            // 成功获取到驱动对象的逻辑
            if (result.error.code == OpenChannelError.ErrorCode.NoError) {
                // The result is stored only when both opening the channel and the status query
                // succeed; otherwise disconnect() clears all Brother state and sets the status to
                // disconnected.
                if (result.driver.printerStatus.error.code == GetStatusError.ErrorCode.NoError) {
                    brotherResult = result
                    this.connectInfo = connectInfo
                    this.channelId = channelId
                    // The old settings are dropped so createPrintSettings rebuilds them from this
                    // driver's model, and the media info is taken from this connection's status.
                    printSettings = null
                    mediaInfo = result.driver.printerStatus.printerStatus.mediaInfo
                    onSuccess()
                } else {
                    disconnect()
                    onFail(PrinterException("Brother status fail"))
                }
            } else {
                disconnect()
                onFail(PrinterException("Brother Connect fail"))
            }
        } catch (e: Exception) {
            LogUtils.e("${printer.brandName} tag printer ---- realConnectBrother exception")
            disconnect()
            onFail(e)
        }
    }

    /**
     * 连接 TSPL 打印机
     *
     * @param channelId 打印通道ID
     * @param connectInfo 打印机连接信息
     * @param onSuccess 连接成功回调
     * @param onFail fail 连接失败回调
     */
    private fun connectTspl(
        channelId: Int,
        connectInfo : String,
        onSuccess: () -> Unit,
        onFail: (Exception) -> Unit
    ) {
        try {
            // 初始化通道管理
            TspChannelFactory.init(Utils.getApp())
            // tspChannel is assigned before connect so onTsplConnected can wrap that same channel
            // in a TspConnection.
            tspChannel = TspChannelFactory.getChannel(channelId)
            tspChannel?.connect(connectInfo) { result, tag, tspStatus ->
                onTsplConnected(connectInfo, channelId, onSuccess, onFail, result, tag, tspStatus)
            }
        } catch (e: Exception) {
            LogUtils.e("${printer.brandName} tag printer ---- connect exception", e)
            disconnect()
            onFail(e)
        }
    }

    /**
     * TSPL 打印机连接回调处理
     */
    private fun onTsplConnected(
        connectInfo: String,
        channelId: Int,
        onSuccess: () -> Unit,
        onFail: (Exception) -> Unit,
        result: Int,
        tag: String,
        tspStatus: String
    ) {
        // Only result 0 counts as success; tag and tspStatus are not used.
        if (result == 0) {
            tspConnection = TspConnection(tspChannel)
            this.connectInfo = connectInfo
            this.channelId = channelId
            val msg = "${printer.brandName} tag printer ---- connect success"
            LogUtils.e(msg)
            onSuccess()
        } else {
            val msg = "${printer.brandName} tag printer ---- connect fail, code=$result"
            LogUtils.e(msg)
            disconnect()
            onFail(PrinterException("TSPL Connect fail, code=$result"))
        }
    }

    /**
     * 执行写入任务到打印机
     */
    private suspend fun write() {
        // The lock serializes writes, and the item is only read from pendingQueue, not removed, so
        // it remains visible to duplicate checks and handlePrintException until completion clears
        // it.
        writeMutex.withLock {
            try {
                val item = pendingQueue.firstOrNull() ?: return

                // Data that is not a TagPrinterDataModel returns without printing or requeueing.
                val customDataTag = item.customData as? TagPrinterDataModel ?: return
                if (printer.brandName == "brother") {
                    // A stored driver is used only if its open result reported NoError; otherwise
                    // the item goes to retry handling.
                    brotherResult?.takeIf { it.error.code == OpenChannelError.ErrorCode.NoError }?.let { result ->
                        brotherPrinterWrite(result.driver, item, customDataTag)
                    } ?: handlePrintException(PrinterException("Brother driver not connected"))
                } else {
                    tspConnection?.let { connection ->
                        tsplPrinterWrite(connection, item, customDataTag)
                    } ?: handlePrintException(PrinterException("TSPL connection not available"))
                }
            } catch (e: Exception) {
                LogUtils.e("${printer.brandName} tag printer ---- write Exception", e)
                handlePrintException(e)
            }
        }
    }

    /**
     * TSPL 打印逻辑封装
     */
    private suspend fun tsplPrinterWrite(
        connection: TspConnection,
        item: PrintDataModel,
        customDataTag: TagPrinterDataModel
    ) {

        val success = retryPrint { onSuccess, onError ->
            val mode = printer.printerMode
            // "bitmap" and "text" force a mode, and any other value lets TsplPrintHelper choose.
            val isBitmap = when (mode) {
                "bitmap" -> true
                "text" -> false
                else -> TsplPrintHelper.isBitmapModePreferred() // 自动模式
            }
            if (isBitmap) {
                // 使用位图模式打印
                TsplPrintHelper.printBitmap(connection, customDataTag, {
                    onSuccess()
                }, {
                    LogUtils.e("${printer.brandName} tag printer ---- TSPL bitmap print failed")
                    onError()
                })
            } else {
                // 使用纯文本模式打印
                TsplPrintHelper.printText(connection, customDataTag, {
                    onSuccess()
                }, {
                    LogUtils.e("${printer.brandName} tag printer ---- TSPL print failed")
                    onError()
                })
            }
        }

        // Failure here means all three retryPrint attempts failed; handlePrintException then
        // requeues the task without disconnecting, since this message does not match its
        // socket-error test.
        if (success) {
            onPrintComplete(item)
        } else {
            handlePrintException(PrinterException("TSPL Print failed after all retries"))
        }
    }

    /**
     * Brother 打印逻辑封装
     */
    private suspend fun brotherPrinterWrite(
        driver: PrinterDriver,
        item: PrintDataModel,
        customDataTag: TagPrinterDataModel
    ) {
        // When no settings can be built, nothing is printed and the item goes to retry handling.
        val printSettings = createPrintSettings(driver)
            ?: return handlePrintException(PrinterException("Brother print settings unavailable"))

        // mediaInfo comes from the last successful connectBrotherDriver and may be null.
        val success = retryPrint { onSuccess, onError ->
            BrotherPrintHelper.print(driver, mediaInfo, printSettings, customDataTag, {
                onSuccess()
            }, {
                LogUtils.e("${printer.brandName} tag printer ---- Brother print failed (error code)")
                onError()
            })
        }

        // As with TSPL, the task is cached and the slot freed only on success; otherwise it is
        // requeued after the retry delay.
        if (success) {
            onPrintComplete(item)
        } else {
            handlePrintException(PrinterException("Brother Print failed after all retries"))
        }
    }


    /**
     * 通用打印重试逻辑
     */
    private suspend fun retryPrint(block: (onSuccess: () -> Unit, onError: () -> Unit) -> Unit): Boolean {
        var attempt = 0

        // Each attempt is capped at 20 s and followed by a 2 s pause, the last one included, so
        // three timeouts take about 66 s before false is returned.
        while (attempt < 3) {
            attempt += 1
            LogUtils.e("${printer.brandName} tag printer ---- print attempt $attempt")

            val result = withTimeoutOrNull(20_000) {
                // Turns the callback-style print into a Boolean; the isActive checks ignore a
                // callback arriving after the other one or after the timeout has cancelled the
                // wait.
                suspendCancellableCoroutine<Boolean> { cont ->
                    try {
                        block(
                            { if (cont.isActive) cont.resume(true) },
                            { if (cont.isActive) cont.resume(false) }
                        )
                    } catch (e: Exception) {
                        LogUtils.e("${printer.brandName} tag printer ---- synchronous print exception", e)
                        // A synchronous throw from block counts as a failed attempt rather than
                        // ending the retries.
                        if (cont.isActive) cont.resume(false)
                    }
                }
            }

            // A timeout gives null, which fails this test and is treated like a reported failure.
            if (result == true) return true

            LogUtils.e("${printer.brandName} tag printer ---- print failed attempt $attempt")
            delay(2000)
        }

        return false
    }
}
