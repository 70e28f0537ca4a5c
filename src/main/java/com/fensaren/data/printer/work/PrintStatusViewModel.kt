/*
 * Keeps the repository's printer list, printer map and selected serial in step with the database,
 * and resends recent print work after a printer reconnects. onCreate starts subPrintListChange,
 * which fills the list and map that connectAndRetry later reads. When a connection succeeds,
 * connectAndRetry calls assemblyPrintTask. That method loads pending work and splits each packed
 * order into per-copy tasks for PrintTaskSender. Work with no packed order goes to the
 * repository's work flow instead.
 */
package com.fensaren.data.printer.work

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import com.fensaren.data.printer.repository.PrinterRepository
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.project_common.new_printer.PrinterConnectType
import com.fensaren.project_common.new_printer.model.PrinterInfoModel
import printer.tag.PrinterConnector
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import order.OrderInfo
import order.PrintEventBus
import app.bluetooth.PrintTaskSender
import app.bluetooth.PrinterService
import app.printer.status.PrintStatusWorkListRepository
import util.SnUtils

/**
 * Two PrintStatusWorkListRepository references are held. connectAndRetry reads
 * printStatusWorkListRepository, while assemblyPrintTask and the list observers use
 * printerStatusRepository; whether they are one instance depends on the caller.
 */
class PrintStatusViewModel(
    private val printStatusWorkListRepository: PrintStatusWorkListRepository,
    private val printerRepository: PrinterRepository,
    private val printerStatusRepository: PrintStatusWorkListRepository,
    private val userRepository: UserRepository
) : ViewModel(), DefaultLifecycleObserver {

    fun getPrintStatusWorkListRepository(): PrintStatusWorkListRepository {
        return printStatusWorkListRepository
    }

    /**
     * Each pending work since time is handled in one of three ways: non-empty models become print
     * tasks, otherwise non-null customData is emitted to the work flow, and work with neither is
     * skipped.
     */
    suspend fun assemblyPrintTask(
        shopId: String,
        printSn: String,
        time: Long
    ) {
        val list =
            printerStatusRepository.queryPendingWorks(
                printerRepository.getPrinterWorkDao(),
                shopId, printSn,
                time
            )
        list.forEach { work ->
            work.models?.takeIf { it.isNotEmpty() }?.let { models ->
                // 解析打包信息
                val assemblyInfo = Gson().fromJson(work.models, OrderInfo::class.java)
                // A missing copies value counts as one, and zero or a negative count sends
                // nothing. With copies 3 the loop runs for i = 0, 1, 2.
                val totalCopy = assemblyInfo.copies ?: 1
                // 按需求拆分订单出来打印
                for (i in 0 until totalCopy) {
                    // With addPrintOrderId "A" and three copies, the ids are A_0, A_1 and A_2.
                    // With one copy the id stays "A", and a null or empty id gives "" for every
                    // copy.
                    val addPrintOrderId = if (!assemblyInfo.addPrintOrderId.isNullOrEmpty()) {
                        if (totalCopy > 1) {
                            assemblyInfo.addPrintOrderId + "_$i"
                        } else {
                            assemblyInfo.addPrintOrderId
                        }
                    } else ""
                    // Every copy is sent with the same content and only the add-print id differs.
                    // A missing userId becomes "" and a missing dpi becomes "180dpi".
                    PrintTaskSender.addPrintTask(
                        projectId = assemblyInfo.printItems,
                        printSn = assemblyInfo.printSn,
                        orderId = assemblyInfo.orderId,
                        trdShopId = assemblyInfo.trdShopId,
                        buyId = assemblyInfo.buyId,
                        printTitle = assemblyInfo.printTitle,
                        printContent = assemblyInfo.printContent,
                        printType = assemblyInfo.printType,
                        addPrintOrderId = addPrintOrderId,
                        addWorkTimestamp = work.addWorkTimestamp,
                        userId = assemblyInfo.userId ?: "",
                        dpi = assemblyInfo.dpi ?: "180dpi",
                        barHeight = assemblyInfo.barHeight,
                    )
                }
            } ?: work.customData?.let {
                // 没有打包信息的自定义任务交给任务流处理
                printerStatusRepository.getWorkFlow().emit(
                    work
                )
            }
        }
    }

    fun connectAndRetry() {
        viewModelScope.launch(Dispatchers.IO) {
            // With no selection, the serial is "" and is still used for the lookups below.
            val printSn = printStatusWorkListRepository.getSelectedPrintSn().value ?: ""
            // The callback starts its own IO coroutine because assemblyPrintTask suspends and the
            // callback is a plain function. It does nothing when no local shop id exists.
            val connectSuccessCallback: () -> Unit = {
                viewModelScope.launch(Dispatchers.IO) {
                    userRepository.getUserInfoFromLocal()?.user?.shopId?.let {
                        // At a clock of 1,000,000 ms, the query starts from 880,000 ms.
                        assemblyPrintTask(
                            shopId = it,
                            printSn = printSn,
                            time = System.currentTimeMillis() - (2 * 60 * 1000) // 两分钟前到现在 的任务
                        )
                    }
                }
            }
            // 从打印机列表获取当前选中的打印机
            val printerModel =
                printStatusWorkListRepository.getPrinterList().firstOrNull { it.sn == printSn }
            // 满足编号判断或为 TSPL 指令的打印机通过连接器连接，否则 USB 打印机断开后重连
            if (SnUtils.isNetworkSn(printSn) || printerModel?.printer_command_type == "tspl") {
                // valueOf throws IllegalArgumentException when printer_type is not a
                // PrinterConnectType constant name. A printer missing from the list falls back to
                // "lan".
                val printerConnectType: PrinterConnectType = PrinterConnectType.valueOf(
                    printerModel?.printer_type ?: "lan"
                )
                val printerBrandType = printerModel?.printer_brand ?: "universal"
                val printCommandType =
                    printerModel?.printer_command_type ?: "universal_receipt"
                val printerMode = printerModel?.printer_mode ?: ""
                val printerInfoModel = PrinterInfoModel(
                    printSn,
                    printerConnectType,
                    printerBrandType,
                    printCommandType,
                    printerMode = printerMode
                )
                // The exception callback is empty, so a failed connection sends no work.
                PrinterConnector.connect(
                    printerInfoModel,
                    isAddSuccessCallbackToQueue = false,
                    successCallback = connectSuccessCallback,
                    exceptionCallback = {})
            } else if (printStatusWorkListRepository.getPrinterMap()[printSn]?.printer_type == "usb") {
                // The USB printer is disconnected before reconnecting. A serial that matches
                // neither branch gets no reconnect.
                printStatusWorkListRepository.getPrinterMap()[printSn]?.let {
                    PrinterService.disconnect(printSn)
                    PrinterService.connect(it, connectSuccessCallback)
                }
            }
        }
    }

    fun subPrintListChange(lifecycleOwner: LifecycleOwner) {
        // viewModelScope runs on the main dispatcher, which LiveData.observe needs. The collect
        // below keeps this coroutine alive until the scope is cancelled.
        viewModelScope.launch {
            val shopId = userRepository.getUserInfoFromLocal()?.user?.shopId ?: ""
            // 监听打印机列表变化
            var printersLiveData = printerRepository.observePrinters(shopId)
            printersLiveData.observe(lifecycleOwner) { printers ->
                // 用数据库中的打印机刷新列表和映射
                printerStatusRepository.getPrinterList().clear()
                printerStatusRepository.getPrinterList().addAll(printers)
                printerStatusRepository.getPrinterList().forEach {
                    printerStatusRepository.getPrinterMap()[it.sn] = it
                }

                // 如果没有选中的打印机，则默认选中列表中的第一个。
                if (printerStatusRepository.getSelectedPrintSn().value == null) {
                    if (printerStatusRepository.getPrinterList().isNotEmpty()) {
                        printerStatusRepository.selectPrinter(printerStatusRepository.getPrinterList()[0].sn)
                    }
                }
            }

            // 每收到一次事件，重新订阅当前店铺的打印机列表
            PrintEventBus.eventFlow().collect { _ ->
                val shopId2 = userRepository.getUserInfoFromLocal()?.user?.shopId ?: ""
                // The old observer is removed first so that only one shop's query writes the
                // shared list and map.
                printersLiveData.removeObservers(lifecycleOwner)
                printersLiveData = printerRepository.observePrinters(shopId2)
                printersLiveData.observe(lifecycleOwner) { printers ->
                    printerStatusRepository.getPrinterList().clear()
                    printerStatusRepository.getPrinterList().addAll(printers)
                    printerStatusRepository.getPrinterList().forEach {
                        printerStatusRepository.getPrinterMap()[it.sn] = it
                    }

                    if (printerStatusRepository.getSelectedPrintSn().value == null) {
                        if (printerStatusRepository.getPrinterList().isNotEmpty()) {
                            printerStatusRepository.selectPrinter(printerStatusRepository.getPrinterList()[0].sn)
                        }
                    }
                }
            }
        }
    }

    // 把监听放在生命周期 onCreate 里自动执行
    override fun onCreate(owner: LifecycleOwner) {
        // Each onCreate call starts another subscription coroutine.
        super.onCreate(owner)
        // 启动 Flow 监听
        subPrintListChange(owner)
    }

}
