/*
 * Records print jobs as rows through PrintWorkDao and keeps Compose state for a printer status
 * panel. addPrintWorkList builds a row with a receipt title and a starting job status, inserts it,
 * and calls the caller's callback only if the insert returned an id. printAssemblyComplete moves a
 * row's printWorkStatus from 0 to 1 and printWorkComplete moves it to 10. Both hold one file-level
 * mutex around their find-then-update, and the cleanup and query methods also pass 10 to the DAO.
 * selectPrinter refills workList from pendingWorkBySn for the chosen printer and sets
 * isNetworkPrinter.
 */
package app.printer.status

import androidx.collection.ArrayMap
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.room.Transaction
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.fensaren.export_db.entity.CustomData
import com.fensaren.export_db.entity.PrintWorkListEntity
import com.fensaren.export_db.entity.PrinterEntity
import com.fensaren.export_db.entity.ReceiptSetting
import com.fensaren.module_data.R
import com.fensaren.project_common.new_printer.PrinterStatus
import com.fensaren.project_common.new_printer.connectStatus.PrinterStatusManager
import com.fensaren.project_common.new_printer.model.PrinterInfoPair
import app.database.dao.PrintWorkDao
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

import model.OrderInfo
import app.util.StringResources
import com.blankj.utilcode.util.TimeUtils

// Serialises the read and write of a print work row between assembly and completion.
private val printWorkMutex = Mutex()

class PrintStatusWorkListRepository {

    // Created with the default zero replay, so a value emitted while no collector is active is not
    // kept.
    val workFlow = MutableSharedFlow<PrintWorkListEntity>()

    // true 加载中，显示小圈圈; false 无数据；空列表 false
    val isLoading = mutableStateOf(false)

    // 打印机信息
    val printerMap = ArrayMap<String, PrinterEntity>()

    // true 出现 显示；false 消失 ;
    @Suppress("PropertyName")
    val isVisible = mutableStateOf(false)

    // Read by selectPrinter to refill workList. It is typed as a read-only Map, so no code in this
    // class adds entries to it.
    val pendingWorkBySn: Map<String, ArrayList<PrintWorkListEntity>> = mutableMapOf()

    // 选中的打印机
    val selectedPrintSn = mutableStateOf<String?>(null)

    // 打印机列表
    val printerList = arrayListOf<PrinterEntity>()

    // 打印任务列表
    val workList = mutableStateListOf<PrintWorkListEntity>()

    private var count: Int? = 0

    // 添加打印计划
    suspend fun addPrintWorkList(
        printerWorkDao: PrintWorkDao,
        printerEntity: PrinterEntity,
        customData: CustomData,
        shopId: String,
        receiptSetting: ReceiptSetting? = null,
        insertCallback: suspend (CustomData) -> Unit
    ) {
        // This one clock read is used as the receipt name, the timestamp on customData and the
        // row's addWorkTimestamp, so all three match exactly.
        val nowtime = System.currentTimeMillis()
        val receiptName = TimeUtils.millis2String(nowtime)

        // Label prints always get the label title. Otherwise the order title is tried first, then
        // the kitchen title. For example, "kitchen_remove_dish" gives an empty order title and
        // then the remove-dishes title. A null receiptSetting or an unknown paper_type leaves the
        // title empty.
        val receiptType = if (customData.is_label_print() == true) {
            StringResources.getString(R.string.tag_printer_print_label)
        } else {
            var receiptType = getOrderReceiptTitle(receiptSetting?.paper_type)
            if (receiptType.isEmpty()) {
                receiptType = getKitchenReceiptTitle(receiptSetting?.paper_type)
            }
            receiptType
        }

        // The time is stamped on customData before it is stored in the row, so both the stored row
        // and the callback see it.
        customData.run { addPrintWorkTimestamp = nowtime }
        // Only "universal" printers are checked. If such a printer's status is anything but
        // connected, including having no entry at all, the row starts as "Failed". Every other
        // brand starts as "Pending" whatever its connection.
        val printStatus =
            if (printerEntity.printer_brand == "universal" &&
                PrinterStatusManager.getInstance().printerStatuses[printerEntity.sn] != PrinterStatus.connected) {
                "Failed"
            }
            else {
                "Pending"
            }

        // The null id is left for the database to assign. printWorkStatus starts at 0, which the
        // assembly and completion methods later raise to 1 and 10.
        val printWork = PrintWorkListEntity(
            null,
            shopId,
            printerEntity.sn,
            printerEntity.name,
            receiptType,
            customData.taskId,
            customData,
            printWorkStatus = 0,
            print_condition = customData.print_condition,
            name = receiptName,
            addWorkTimestamp = nowtime,
            printJobStatus = printStatus
        )

        // An empty result from insertAll is treated the same as a failed insert.
        val uid = printerWorkDao.insertAll(printWork)
            .firstOrNull()
        if (uid == null) {
            // 插入失败
            ToastUtils.showShort("insert print work to database failed!")
            // The forced log carries the order and task fields so the lost job can be traced. The
            // return that follows means insertCallback is skipped.
            app.log.LogUtils.writeLog("print",
                mutableMapOf("func" to "addPrintWorkList",
                    "printType" to "auto",
                    "phase" to "failed",
                    "err msg" to "insert print work to database failed!",
                    "printerSn" to printerEntity.sn,
                    "addWorkTimestamp" to nowtime,
                    "orderId" to customData.order_id,
                    "deviceType" to customData.device_type,
                    "printCondition" to customData.print_condition,
                    "receiptType" to customData.receiptType,
                    "taskId" to customData.taskId,
                    "trigger_source" to customData.trigger_source,
                    "isInternalMessage" to customData.isInternalMessage),
                force = true)
            return
        }
        // Reached only after a row exists, so the callback never runs for a job that was not
        // stored.
        insertCallback(customData)
    }

    /**
     * 移除指定时间之前已完成的数据
     */
    suspend fun removeExpiredWork(printerWorkDao: PrintWorkDao, shopId: String, time: Long) {
        // Passes 10, the status printWorkComplete sets, so only finished rows of this shop older
        // than time are deleted.
        printerWorkDao.deleteOlderThanByStatus(time, shopId, 10)
    }
    suspend fun removeWork(printerWorkDao: PrintWorkDao, shopId: String, time: Long) {
        // Unlike removeExpiredWork, this passes no status, so the DAO call is not limited to
        // finished rows.
        printerWorkDao.deleteOlderThanByShop(time, shopId)
    }


    // Clears the loading spinner before showing the panel, so it is never shown in the loading
    // state.
    fun showPanel() {
        isLoading.value = false
        isVisible.value = true
    }

    // Delivery and preparation map to the same title. A null or unknown type gives "".
    fun getKitchenReceiptTitle(paperType: String?): String {
        return when (paperType) {
            "kitchen_delivery", "kitchen_preparation" -> {
                StringResources.getString(R.string.print_preparation_receipt)
            }
            "kitchen_remove_dish" -> {
                StringResources.getString(R.string.print_remove_dishes_receipt)
            }
            else -> {
                ""
            }
        }
    }


    // A null or unknown type gives "", which makes addPrintWorkList fall back to
    // getKitchenReceiptTitle.
    fun getOrderReceiptTitle(orderReceipt: String?): String {
        return when (orderReceipt) {
            "pre_checkout" -> {
                StringResources.getString(R.string.print_prepaid_receipt)
            }
            "report" -> {
                StringResources.getString(R.string.print_report_receipt)
            }
            "checkout" -> {
                StringResources.getString(R.string.print_check_out_receipt)
            }
            "temporary_table_code" -> {
                StringResources.getString(R.string.code_temporary_code)
            }
            "customer_dine_in", "dine_in_order_receipt" -> {
                StringResources.getString(R.string.dine_in_order_receipt)
            }
            "customer_take_away" -> {
                StringResources.getString(R.string.takeaway_order_receipt)
            }
            "refund" -> {
                StringResources.getString(R.string.print_refound_receipt)
            }
            "customer_self_delivery" -> {
                StringResources.getString(R.string.print_self_delivery_order_receipt)
            }
            "customer_self_pick_up" -> {
                StringResources.getString(R.string.print_self_pick_up_order_receipt)
            }
            "customer_delivery" -> {
                StringResources.getString(R.string.delivery_order_receipt)
            }

            else -> {
                ""
            }
        }
    }

    // 记录最早添加的非标签打印任务所在的打印机
    fun updateOldestPendingPrinter(printWorkListEntities: List<PrintWorkListEntity>) {
        // The shared map is cleared first, so an old entry is removed even when no printer
        // statuses are known.
        PrinterStatusManager.getInstance().printerInfoPairs.clear();
        if (PrinterStatusManager.getInstance().printerStatuses.isNotEmpty()) {
            // Rows with null customData are dropped, because null == false is false. At most one
            // entry is written: the oldest non-label row by addWorkTimestamp, keyed by its
            // printJobStatus, such as "Pending" or "Failed".
            printWorkListEntities.filter { it.customData?.is_label_print() == false }.minByOrNull { x -> x.addWorkTimestamp }?.let { item ->
                PrinterStatusManager.getInstance().printerInfoPairs[item.printJobStatus] =
                    listOf(PrinterInfoPair(item.printerSn, item.printerName))
            }
        }
    }

    // 打印组装完成
    suspend fun printAssemblyComplete(
        printerWorkDao: PrintWorkDao,
        printTaskId: String,
        shopId: String,
        models: String,
        printSn: String
    ) {
        // The lock covers both the read and the write. Without it, assembly could read a row at 0,
        // completion could then write 10, and assembly's later write of 1 would undo the
        // completion.
        printWorkMutex.withLock {
        val task = printerWorkDao.findPrintWork(shopId, printTaskId, printSn)
        LogUtils.i("打印组装数据 printAssemblyComplete" + printTaskId + "  printSn " + printSn)
        // The models JSON is parsed here and converted with toOrderInfo before it is stored on the
        // row.
        val orderInfo = GsonUtils.fromJson(models, OrderInfo::class.java)
        task?.let {
            // This return leaves the whole function. withLock still releases the mutex, and a row
            // that is already complete keeps status 10.
            if (it.printWorkStatus == 10) return
            it.printWorkStatus = 1
            it.models = models
            it.orderInfo = orderInfo.toOrderInfo()
            printerWorkDao.updatePrintWork(it)
            LogUtils.i("打印组装数据 updatePrintWork" + printTaskId + "  printSn " + printSn)
        }
        }
    }


    // 打印完成
    @Transaction
    suspend fun printWorkCompleteTx(
        printerWorkDao: PrintWorkDao,
        printTaskId: String,
        shopId: String,
        printSn: String
    )= printWorkComplete(printerWorkDao, printTaskId, shopId, printSn)

    // printWorkCompleteTx only delegates here. This takes the same mutex as printAssemblyComplete,
    // so setting 10 cannot interleave with assembly's read and write. If no row is found, nothing
    // changes.
    @Transaction
    suspend fun printWorkComplete(
        printerWorkDao: PrintWorkDao,
        printTaskId: String,
        shopId: String,
        printSn: String
    ) {
        printWorkMutex.withLock {
            printerWorkDao.findPrintWork(shopId, printTaskId, printSn)?.let {
                it.printWorkStatus = 10
                printerWorkDao.updatePrintWork(it)
            }
        }

    }


    // 修改 printWorkFailRetry
    suspend fun printWorkUpdateFailRetry(
        printerWorkDao: PrintWorkDao,
        printTaskId: String,
        shopId: String,
        retry: Boolean,
        printSn: String
    ) {
        // Changes only the retry flag and writes the row back. A missing row is ignored.
        printerWorkDao.findPrintWork(shopId, printTaskId, printSn)?.let {
            it.printWorkFailRetry = retry
            printerWorkDao.updatePrintWork(it)
        }
    }


    /**
     * 查询失败的打印任务
     */
    suspend fun queryFailedWorks(
        printerWorkDao: PrintWorkDao,
        shopId: String, printerSn: String,
        time: Long,
        fail: Boolean? = false,
    ) =
        printerWorkDao.queryAndIncreaseRetryByShop(shopId,10,printerSn,time, fail)
    /**
     * 查询待打印的任务
     */
    fun queryPendingWorks(
        printerWorkDao: PrintWorkDao,
        shopId: String, printerSn: String,
        time: Long
    ): List<PrintWorkListEntity> =
        printerWorkDao.findUnfinishedSince(shopId,10,printerSn,time)

    /**
     * 选中 sn
     */
    fun selectPrinter(printSn: String) {
        // The list is cleared before it is refilled. A printer with no entry in pendingWorkBySn
        // leaves workList empty.
        selectedPrintSn.value = printSn
        workList.clear()
        pendingWorkBySn[printSn]?.let { workList.addAll(it) }
        // True only for a "universal" printer whose type is "lan" or "usb". An sn missing from
        // printerMap gives null comparisons, so the result is false.
        isNetworkPrinter.value = ((printerMap[printSn]?.printer_brand == "universal" ) and
                (printerMap[printSn]?.printer_type == "lan" ||
                 printerMap[printSn]?.printer_type == "usb" ))

    }
    // Although declared below selectPrinter, it is initialised with the other properties when the
    // object is built, so it exists before any call.
    val isNetworkPrinter = mutableStateOf(false)

}
