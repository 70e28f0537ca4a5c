/*
 * Holds the state and actions for a print-job list screen: Compose state for loading, dialogs,
 * badges, the status filter and the set of selected job keys, plus coroutines that delete, reprint
 * and reconnect. Selection is stored as PrintJobKey values built by toKey, and the delete and
 * print actions turn those keys back into print ids. Reprinting goes through assemblyPrintTask,
 * which either forwards custom-data jobs to PrintWorkFlowHolder.flow or parses each job's JSON
 * into OrderInfo and sends it through PrintTaskSender. Once a printer connects, a callback runs
 * autoPrintFailJob, which reprints recent jobs from the printJobs cache.
 */
package com.fensaren.module_printer.printer.job.viewModel

import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.Utils
import com.google.gson.Gson
import com.fensaren.data.printer.repository.PrinterRepository
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.export_db.entity.PrintWorkListEntity
import com.fensaren.export_db.entity.PrinterEntity
import com.fensaren.module_common.ext.emitWithDebugLog
import com.fensaren.module_common.model.LabelValueBean
import com.fensaren.module_printer.R
import com.fensaren.module_printer.printer.model.PrintJobKey
import com.fensaren.module_printer.printer.model.toKey
import com.fensaren.project_common.new_printer.PrinterConnectType
import com.fensaren.project_common.new_printer.PrinterStatus
import com.fensaren.project_common.new_printer.connectStatus.PrinterStatusManager
import com.fensaren.project_common.new_printer.model.PrinterInfoModel
import app.common.util.ShopUtil
import app.common.util.StringResUtils
import app.common.util.ToastHelper
import app.bluetooth.BluetoothHelper
import app.bluetooth.PrintTaskSender
import app.bluetooth.PrinterService
import app.printwork.PrintWorkFlowHolder
import app.printer.helper.PrinterHelper
import network.NetworkPrinterUtil
import printer.tag.PrinterConnector
import printing.BluetoothPermissionEvents
import printing.OrderInfo
import extension.orFalse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class PrintJobFragmentViewModel(
    private val shopRepository: ShopRepository,
    private val printRepository: PrinterRepository,
) : ViewModel() {

    var pageNumber = 0
    /**
     * Cached job list read by autoPrintFailJob; a null or empty value makes that reprint pass do
     * nothing.
     */
    var printJobs: List<PrintWorkListEntity>? = null
    val loading = mutableStateOf(false)
    /**
     * Each write replaces the whole immutable set, so Compose observes every change to the
     * selection.
     */
    val selectedKeys = mutableStateOf<Set<PrintJobKey>>(emptySet())
    val showDialog = mutableStateOf(false)
    val showProgress = mutableStateOf(false)
    var autoPrint = false
    var searchText = ""
    val badgeCount = mutableStateOf(0)
    val showStatusFilter = mutableStateOf(false)

    fun deleteSelPrintJob(singleJob: Boolean, printerSn: String, printId: String?) {
        viewModelScope.launch(Dispatchers.IO) {
            // In batch mode an empty selection stops here; in single mode the explicit printId is
            // required instead.
            if (!singleJob && selectedKeys.value.isEmpty()) {
                ToastHelper.showErrorRes(R.string.print_select_order)
                return@launch
            }
            if (singleJob && printId.isNullOrEmpty()) {
                ToastHelper.showErrorRes(R.string.print_select_order)
                return@launch
            }
            val printIds = if (singleJob) {
                listOf(printId!!)
            } else {
                selectedKeys.value.map { it.printId }
            }
            // The ids go to countPrintWorks, scoped by printer serial and shop id; only a positive
            // result shows the removed toast, so zero produces no message.
            val removed = printRepository.countPrintWorks(
                printIds,
                printerSn,
                ShopUtil.getShopId(shopRepository)
            )
            if (removed > 0) {
                ToastHelper.showSuccessRes(R.string.print_removed)
            }
        }
    }

    fun clearSelection() {
        selectedKeys.value = emptySet()
    }

    fun isSelected(job: PrintWorkListEntity): Boolean {
        return selectedKeys.value.contains(job.toKey())
    }

    private fun autoPrintFailJob() {
        viewModelScope.launch(Dispatchers.IO) {
            // Waits five seconds after a connect callback before reprinting.
            delay(5000)
            if (printJobs?.isNotEmpty().orFalse()) {
                // Only reprint jobs added within the last ten minutes
                val limit = System.currentTimeMillis() - 10 * 60 * 1000
                val list =
                    printJobs?.filter { it.addWorkTimestamp > limit }
                list?.let {
                    assemblyPrintTask(it)
                }
                // Runs whenever the cache was non-empty, even if the filter leaves no jobs to
                // send.
                ToastHelper.showErrorRes(R.string.printer_printing)
            }
        }
    }

    private fun assemblyPrintTask(list: List<PrintWorkListEntity>) {
        for (work in list) {
            // Jobs without model JSON are only forwarded when customData is set; otherwise they
            // are skipped without any message.
            if (work.models.isNullOrEmpty()) {
                if (work.customData != null) {
                    viewModelScope.launch {
                        PrintWorkFlowHolder.flow.emit(
                            work
                        )
                    }
                }
                continue
            }
            // A new Gson instance parses the stored JSON for each job; a missing copies value
            // defaults to one copy.
            val info = Gson().fromJson(work.models, OrderInfo::class.java)
            val quantity = info.copies ?: 1
            // Copies of zero or less make the range empty, so nothing is sent for that job.
            for (index in 0 until quantity) {
                PrintTaskSender.sendPrintTask(
                    content = info.lines,
                    type = info.receiptType,
                    orderId = info.orderId,
                    paperType = info.paperWidth,
                    definePrinterName = info.printerName,
                    tableNo = info.tableNo,
                    status = info.orderStatus,
                    model = info.language,
                    orderNo = info.sequence.let {
                        // For sequence "A12" with 3 copies the order numbers are A12_0, A12_1 and
                        // A12_2; a single copy keeps "A12", and an empty or null sequence gives
                        // "".
                        if (it.isNullOrEmpty()) "" else if (quantity <= 1) it.toString() else "${it}_${index}"
                    },
                    addTime = work.addWorkTimestamp,
                    printCustomerLabel = true,
                    ipAddress = info.extraInfo ?: "",
                    dpi = info.dpi ?: "180dpi",
                    templateProfile = info.printTemplate
                )
            }
        }
    }

    fun checkPrinterConnect(printer: PrinterEntity) {
        viewModelScope.launch(Dispatchers.IO) {
            // Star printers use their own connection check and skip both the type dispatch and
            // closeBrandConnection below.
            if (printer.printer_brand == "star") {
                PrinterService.checkStarPrinterConnect(printer, Utils.getApp())
            } else {
                when (printer.printer_type) {
                    // Each connect call takes autoPrintFailJob as a callback, so a successful
                    // connection triggers the delayed reprint of recent jobs.
                    PrinterConnectType.usb.toString() -> {
                        PrinterService.connectPrinterAsync(
                            printer,
                            { autoPrintFailJob() }
                        )

                    }

                    "bluetooth" -> {
                        // Without permission it asks the UI to request it through
                        // BluetoothPermissionEvents, shows a toast and returns early, which also
                        // skips closeBrandConnection.
                        if (!BluetoothHelper.hasBluetoothPermission()) {
                            viewModelScope.launch {
                                BluetoothPermissionEvents.flow.emitWithDebugLog("event_request_bluetooth_permission")
                            }
                            ToastHelper.showErrorRes(R.string.print_authorize_bluetooth)
                            return@launch
                        } else if (BluetoothHelper.refreshAdapter()) {
                            // Only bonded devices whose address equals the printer serial are
                            // connected; the first callback is empty and the second starts the
                            // reprint.
                            BluetoothHelper.bondedDevices?.forEach { device ->
                                if (device.address == printer.sn) {
                                    PrinterHelper.connectBluetoothDevice(
                                        device,
                                        {
                                        }, {
                                            autoPrintFailJob()
                                        })
                                }
                            }
                        } else {
                            // Reached when refreshAdapter returns false.
                            ToastHelper.showErrorRes(R.string.turn_on_bluetooth_tips)
                        }
                    }

                    PrinterConnectType.lan.toString() -> {
                        PrinterService.connectPrinterDevice(
                            printer.sn,
                            printer.printer_brand,
                            printer.printer_type,
                            { autoPrintFailJob() })
                    }
                }
                // Runs after any USB, LAN or permitted Bluetooth branch, and also when
                // printer_type matches none of the cases.
                PrinterService.closeBrandConnection(printer.printer_brand) {}
            }
        }
    }

    fun toggleSelection(job: PrintWorkListEntity) {
        val key = job.toKey()
        val current = selectedKeys.value
        // Adds the key when it is absent and removes it when present, so a second call on the same
        // job undoes the first.
        selectedKeys.value = if (current.contains(key)) current - key else current + key
    }

    fun selectAll(jobs: List<PrintWorkListEntity>?) {
        // A null list leaves the selection unchanged; otherwise it replaces the selection rather
        // than merging, and duplicate keys collapse in the set.
        jobs?.let { list -> selectedKeys.value = list.map { it.toKey() }.toSet() }
    }

    // 打印选择的任务
    fun printSelPrintJob(singleJob: Boolean, printer: PrinterEntity, printId: String?) {
        // Prints the selected jobs: it checks the input first, then the connection status, then
        // loads the matching work records before printing.
        viewModelScope.launch(Dispatchers.IO) {
            if (!singleJob && selectedKeys.value.isEmpty()) {
                ToastHelper.showErrorRes(R.string.print_select_order)
                return@launch
            }
            if (singleJob && printId.isNullOrEmpty()) {
                ToastHelper.showErrorRes(R.string.print_select_order)
                return@launch
            }
            // The status map is keyed by serial number; a missing entry gives null, which is not
            // connected, so the request is refused.
            val printerStatus = PrinterStatusManager.getInstance()
                .getPrinterStatuses()[printer.sn]
            if (printerStatus != PrinterStatus.connected) {
                ToastHelper.showFailureIcon(R.string.printer_failed_content)
                return@launch
            }
            ToastHelper.showErrorRes(R.string.printer_printing)
            val printIds = if (singleJob) {
                listOf(printId!!)
            } else {
                selectedKeys.value.map { it.printId }
            }
            // Loads the stored work records for the ids, scoped to this printer and shop, and
            // these are what assemblyPrintTask receives.
            val list = printRepository.getPrintWorkList(
                printIds,
                printer.sn,
                ShopUtil.getShopId(shopRepository)
            )
            // Only printers whose brand is "universal" reach assemblyPrintTask in this method.
            if (printer.printer_brand == "universal") {
                if (NetworkPrinterUtil.isLanPrinter(printer.sn)) {
                    // A LAN printer that is not yet connected is connected first, and its jobs are
                    // sent only from the success callback; on failure nothing is printed.
                    if (!PrinterConnector.isConnected(printer.sn)) {

                        val printerInfo = PrinterInfoModel(
                            printer.sn,
                            connectType = PrinterConnectType.lan
                        )
                        PrinterConnector.connect(
                            printerInfo,
                            false,
                            {
                                ToastHelper.showSuccessRes(R.string.common_print_success)
                                assemblyPrintTask(list)
                            },
                            {
                                ToastHelper.showFailureIcon(R.string.printer_failed_title)
                            }
                        )
                    } else {
                        assemblyPrintTask(list)
                    }
                } else {
                    assemblyPrintTask(list)
                }
            }
        }
    }


    /**
     * Starts on the "all status" option, whose empty value matches the first entry of
     * statusOptions.
     */
    val selectedStatus = mutableStateOf(
        LabelValueBean(
            value = "",
            label = StringResUtils.getString(R.string.transaction_all_status),
        )
    )
    /**
     * Filter choices for the status dropdown; the empty value stands for all statuses, and the
     * other values are the literal status strings Failed, Pending and Expired.
     */
    val statusOptions = listOf(
        LabelValueBean(
            value = "",
            label = StringResUtils.getString(R.string.transaction_all_status),
        ),
        LabelValueBean(
            value = "Failed",
            label = StringResUtils.getString(R.string.print_failed),
        ),
        LabelValueBean(
            value = "Pending",
            label = StringResUtils.getString(R.string.print_pending),
        ),
        LabelValueBean(
            value = "Expired",
            label = StringResUtils.getString(R.string.print_expired),
        ),
    )
}
