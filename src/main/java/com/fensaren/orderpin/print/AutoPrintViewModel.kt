/*
 * Drives automatic receipt and label printing for a shop by matching print jobs against each
 * printer's order, kitchen and receipt settings. As a lifecycle observer, the view model
 * subscribes on create to a Room-observed print work list and to several event flows from the
 * printer status manager, the print work holder and the status repository; those flows are handed
 * to collector functions that call back into it. Retried jobs go through retryHandlePrint, which
 * looks up the printer by serial number and asks the printer repository to print one job per
 * matching receipt setting. Label printing splits an order into one TSPL label per dish unit, and
 * tagPrintRuleMatch reports every kitchen-preparation receipt setting of each TSPL printer to a
 * caller-supplied callback.
 */
package com.fensaren.orderpin.print

import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import com.fensaren.data.order.model.detail_v2.DishesItem
import com.fensaren.data.order.model.detail_v2.getQrCodeStr
import com.fensaren.data.order.model.detail_v2.ext.getsSpecOptionsName
import com.fensaren.data.order.repository.OrderRepository
import com.fensaren.data.printer.repository.PrinterRepository
import com.fensaren.data.shop.model.ShopFullSettingModel
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.export_db.entity.CustomData
import com.fensaren.export_db.entity.KitchenSetting
import com.fensaren.export_db.entity.PrintWorkListEntity
import com.fensaren.export_db.entity.PrinterEntity
import com.fensaren.export_db.entity.ReceiptSetting
import com.fensaren.module_delivery.common.repository.DeliveryRepository
import com.fensaren.project_common.new_printer.PrinterConnectType
import com.fensaren.project_common.new_printer.connectStatus.PrinterStatusManager
import com.fensaren.project_common.new_printer.model.PrintDataModel
import com.fensaren.project_common.new_printer.model.PrinterInfoModel
import com.fensaren.project_common.new_printer.model.TagPrinterDataModel
import app.common.util.MoneyFormatter
import app.common.util.ShopUtil
import app.log.LogUtils
import app.printer.helper.PrinterHelper
import app.printer.status.PrintStatusWorkListRepository
import app.printwork.PrintWorkFlowHolder
import printer.tag.PrinterConnector
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.flow.buffer
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch
import java.util.concurrent.Executors

/**
 * The repositories are internal rather than private so that the collector and observer helpers
 * that receive this view model can reach them; the same instance acts as both ViewModel and
 * DefaultLifecycleObserver, so it must be added to a lifecycle for onCreate to start the
 * subscriptions.
 */
class AutoPrintViewModel(
    internal val shopRepository: ShopRepository,
    internal val printerRepository: PrinterRepository,
    internal val deliveryRepository: DeliveryRepository,
    internal val orderRepository: OrderRepository,
    internal val userRepository: UserRepository,
    internal val printerStatusRepository: PrintStatusWorkListRepository
) : ViewModel(), DefaultLifecycleObserver {

    // 店铺设置
    private var shopOperateSetting: ShopFullSettingModel?=null
    private val printerStatusManager = PrinterStatusManager.getInstance()
    private val isProcessing = mutableStateOf(false)
    private val dispatcher = Executors.newSingleThreadExecutor().asCoroutineDispatcher()

    /***
     * 获取店铺设置
     */
    fun initData() {
        // Loads the settings asynchronously, so shopOperateSetting stays null until this coroutine
        // finishes and readers must handle that case.
        viewModelScope.launch {
            shopOperateSetting =
                ShopUtil.getShopFullSetting(shopRepository = shopRepository)
        }
    }

    /***
     * 重试打印
     * entity 打印任务
     */
    fun retryHandlePrint(entity: PrintWorkListEntity) {
        // Runs on Dispatchers.Default because it performs several suspending repository lookups
        // and may queue many print jobs; the whole body is one coroutine, so the jobs are queued
        // in order.
        viewModelScope.launch(Dispatchers.Default) {
            // The shop id is fetched once here for the printer lookup, but each print call and log
            // below fetches it again through ShopUtil.
            val shopId =
                ShopUtil.getShopId2(shopRepository)
            // 根据打印任务的SN 找到对应的打印机
            val printer = printerRepository.getPrinterBySn(
                shopId,
                entity.printerSn
            )
            // 为空表示没有找到打印机或没有可用的打印设置
            val handled = if (null != printer) {
                // A job without custom data yields null for handled and is then logged the same
                // way as a missing printer.
                val customData = entity.customData
                if (customData != null) {
                    // The resolved type acts as the paper type; only receipt settings whose
                    // paper_type equals it and whose count is above zero are printed in either
                    // branch below.
                    val type = PrinterHelper.resolvePrintType(customData.print_condition, customData.receiptType ?: "", customData)
                    // Removed-dish and preparation tickets go to the printer's kitchen settings,
                    // and every other receipt type goes to its order settings, which apply the
                    // device and order-source filters below.
                    val isKitchenTicket =
                        customData.receiptType == "remove_dish_receipt" || customData.receiptType == "preparation"
                    if (!isKitchenTicket) {
                        // This only logs the empty or null case; the forEach below then does
                        // nothing, and a null list also makes handled null, so the missing-printer
                        // log fires as well.
                        if (printer.print_setting.order_setting_list.isNullOrEmpty()) {
                            LogUtils.ErrorLoggerInstance.writeLog(
                                "Print", mapOf(
                                    "func" to "retryHandlePrint", "msg" to "printer.print_setting.order_setting_list.isNullOrEmpty()",
                                    "printerSn" to printer.sn,
                                    "printerName" to printer.name,
                                    "orderId" to customData.order_id,
                                    "deviceType" to customData.device_type,
                                    "printCondition" to customData.print_condition,
                                    "receiptType" to customData.receiptType,
                                    "taskId" to customData.taskId,
                                    "trigger_source" to customData.trigger_source,
                                    "isInternalMessage" to customData.isInternalMessage()
                                )
                            )
                        }
                        // 遍历订单设置列表
                        printer.print_setting.order_setting_list?.forEach {
                            // The user is read again for each order setting. The elvis log after
                            // the receipt loop only fires when receipt_setting itself is null; a
                            // list that is present but has no settings of matching paper type with
                            // a positive count prints nothing and logs nothing.
                            val userInfo = userRepository.getUserInfoFromLocal()
                            val userId = userInfo?.user?.userId
                            // Only an explicit false enables the filter; a null flag is treated as
                            // allowing orders from other devices.
                            if(it.isPrintOtherDeviceOrder==false){
                                // A merchant-triggered job is skipped unless the current user
                                // placed it on a tablet; for example, operator_id equal to the
                                // user id with device_type "phone" is still skipped.
                                if(customData.trigger_source == "merchant"
                                    && (customData.operator_id != userId || customData.device_type != "tablet")){
                                    LogUtils.ErrorLoggerInstance.writeLog(
                                        "Print", mapOf(
                                            "func" to "retryHandlePrint",
                                            "msg" to "不打印其它设备同步单，返回",
                                            "printerSn" to printer.sn,
                                            "printerName" to printer.name,
                                            "orderId" to customData.order_id,
                                            "deviceType" to customData.device_type,
                                            "printCondition" to customData.print_condition,
                                            "receiptType" to customData.receiptType,
                                            "taskId" to customData.taskId,
                                            "trigger_source" to customData.trigger_source,
                                            "isInternalMessage" to customData.isInternalMessage()
                                        )
                                    )
                                    // This skips only the current order setting. Remaining order
                                    // settings are still checked and may print.
                                    return@forEach
                                }
                            }
                            // 给定的条件，遍历收据设置列表
                            it.receipt_setting?.filter { it ->
                                it.paper_type == type && it.count > 0
                            }?.forEach { receiptSetting ->
                                val isNotMerchantOrder = customData.trigger_source == "e-menu"
                                        || customData.trigger_source == "thirdparty"
                                        || customData.trigger_source == "system"
                                // Here it is the order setting, not the receipt setting, because
                                // the receipt lambda names its parameter. The check applies only
                                // to jobs from e-menu, third-party or system sources.
                                if (!it.isPrintNotMerchantPlaceOrder && isNotMerchantOrder) {
                                    // Only "order" receipts whose order type and sub type pair
                                    // appears in the set are suppressed; for example, an e-menu
                                    // job for in_store/take_away is skipped, while
                                    // online/thirdparty_delivery_input is not in the set and still
                                    // prints.
                                    if ((customData.receiptType ?: "") == "order" && setOf(
                                            "in_store" to "in_store",
                                            "in_store" to "self_delivery",
                                            "in_store" to "take_away",
                                            "in_store" to "thirdparty_delivery_input",
                                            "online" to "thirdparty_sync",
                                            "online" to "self_pick_up",
                                            "online" to "self_delivery"
                                        ).contains(customData.order_type to customData.sub_type)
                                    ) {
                                        // The log records why this receipt setting was dropped,
                                        // because nothing else shows the skip.
                                        LogUtils.ErrorLoggerInstance.writeLog(
                                            "Print", mapOf(
                                                "func" to "retryHandlePrint",
                                                "msg" to "设置了不打印非商家下单，返回",
                                                "orderId" to customData.order_id,
                                                "deviceType" to customData.device_type,
                                                "printCondition" to customData.print_condition,
                                                "receiptType" to customData.receiptType,
                                                "taskId" to customData.taskId,
                                                "trigger_source" to customData.trigger_source,
                                                "isInternalMessage" to customData.isInternalMessage()
                                            )
                                        )
                                        // This return targets the innermost forEach, so only the
                                        // current receipt setting is skipped and the next matching
                                        // setting is still evaluated.
                                        return@forEach
                                    }
                                }
                                // Each matching receipt setting queues its own job with
                                // receiptNumber copies, so two matching settings with counts 1 and
                                // 2 give two calls that print three copies in total; the order id
                                // is passed both as orderId and orderIdOrCode.
                                printerRepository.printReceiptWork(
                                    shopId = ShopUtil.getShopId2(shopRepository),
                                    orderId = customData.order_id,
                                    orderIdOrCode = customData.order_id,
                                    paperType = type,
                                    printCondition = customData.print_condition,
                                    extendId = customData.extend_id,
                                    printer = printer,
                                    receiptNumber = receiptSetting.count,
                                    isPrintFullReceipt = PrinterHelper.shouldPrintReceipt(
                                        customData,
                                        type,
                                        customData.print_condition
                                    ),
                                    getCustomData = { customData },
                                    onPrintComplete = {
                                        launch {
                                            // launch here resolves to the scope of the retry
                                            // coroutine, so the completion log runs as a child of
                                            // that coroutine on Dispatchers.Default.
                                            LogUtils.ErrorLoggerInstance.writeLog(
                                                "Print", mapOf(
                                                    "func" to "retryHandlePrint",
                                                    "phase" to "complete",
                                                    "orderId" to customData.order_id,
                                                    "paperType" to type,
                                                    "printerSn" to printer.sn,
                                                    "count" to receiptSetting.count
                                                )
                                            )
                                        }
                                    },
                                    taskId = customData.taskId,
                                    addPrintWorkTimestamp = customData.addPrintWorkTimestamp
                                )
                                // This log is written as soon as printReceiptWork returns, which
                                // is separate from the completion callback above;
                                // shouldPrintReceipt is evaluated again for the is_delivery field.
                                LogUtils.ErrorLoggerInstance.writeLog(
                                    "print", mapOf(
                                        "func" to "retryHandlePrint",
                                        "phase" to "done",
                                        "printType" to "auto",
                                        "shopId" to ShopUtil.getShopId2(shopRepository),
                                        "orderId" to customData.order_id,
                                        "subOrderId" to customData.order_id,
                                        "paperType" to type,
                                        "printCondition" to customData.print_condition,
                                        "printerEntity" to printer,
                                        "extendId" to customData.extend_id,
                                        "count" to receiptSetting.count,
                                        "is_delivery" to PrinterHelper.shouldPrintReceipt(
                                            customData,
                                            type,
                                            customData.print_condition
                                        ),
                                        "taskId" to customData.taskId,
                                        "addPrintWorkTime" to customData.addPrintWorkTimestamp
                                    )
                                )
                            } ?: LogUtils.ErrorLoggerInstance.writeLog(
                                "Print", mapOf(
                                    "func" to "retryHandlePrint",
                                    "printType" to "auto",
                                    "phase" to "failed",
                                    "errMsg" to "orderSetting.receipt_setting?.filter { it.paper_type == paperType && it.count > 0 } == null",
                                    "printerSn" to printer.sn,
                                    "printerName" to printer.name,
                                    "orderId" to customData.order_id,
                                    "deviceType" to customData.device_type,
                                    "printCondition" to customData.print_condition,
                                    "receiptType" to customData.receiptType,
                                    "taskId" to customData.taskId,
                                    "trigger_source" to customData.trigger_source,
                                    "isInternalMessage" to customData.isInternalMessage()
                                )
                            )
                        }
                    } else {
                        // Kitchen tickets skip the device and order-source filters and also pass
                        // the kitchen setting, a third-party-sync flag derived from sub_type and
                        // the platform, so the repository can format the kitchen layout.
                        printer.print_setting.kitchen_setting_list?.forEach {
                            it.receipt_setting?.filter { it ->
                                it.paper_type == type && it.count > 0
                            }?.forEach { receiptSetting ->
                                printerRepository.printReceiptWork(
                                    shopId = ShopUtil.getShopId2(shopRepository),
                                    orderId = customData.order_id,
                                    paperType = type,
                                    printCondition = customData.print_condition,
                                    extendId = customData.extend_id,
                                    printer = printer,
                                    receiptNumber = receiptSetting.count,
                                    kitchenSetting = it,
                                    isPrintFullReceipt = PrinterHelper.shouldPrintReceipt(
                                        customData,
                                        type,
                                        customData.print_condition
                                    ),
                                    taskId = customData.taskId,
                                    addPrintWorkTimestamp = customData.addPrintWorkTimestamp,
                                    isThirdPartySync = customData.sub_type == "thirdparty_sync",
                                    platform = customData.platform
                                )

                            }
                        }
                    }
                } else null
            } else null
            // handled is the value of the last forEach expression, which is null when the printer
            // or custom data is missing or when the chosen order or kitchen setting list is null;
            // forceUpload sends this log even though the cause may not be a missing printer.
            if (handled == null) {
                LogUtils.ErrorLoggerInstance.writeLog(
                    "Print", mapOf(
                        "func" to "print", "msg" to "没有找到打印机",
                        "shopId" to ShopUtil.getShopId2(shopRepository),
                        "sn" to entity.printerSn
                    ),
                    forceUpload = true
                )
            }
        }
    }

    /***
     * 订阅打印任务及打印机事件
     */
    fun subscribePrintWork(lifecycleOwner: LifecycleOwner) {
        // Everything below runs in one viewModelScope coroutine; onCreate calls this, so calling
        // it again for the same owner would register duplicate observers and collectors.
        viewModelScope.launch {
            // Any exception from the DAO lookup or the observe call is swallowed, so a failure
            // here still lets the flow subscriptions below start.
            try {
                val printWorkDao = printerRepository.getObservePrintWorkEntityDao()
                // The LiveData observer is tied to lifecycleOwner and stops delivering once that
                // owner is destroyed.
                printWorkDao.getObservePrintWorkEntity(userRepository.getUserInfoFromLocal()?.user?.shopId ?: "").observe(
                    lifecycleOwner, PrintWorkObserver(this@AutoPrintViewModel)
                )
            }catch (ex:Exception) {

            }

            // Each event flow is collected in lifecycleOwner.lifecycleScope, so these collectors
            // are cancelled with the owner's lifecycle and not with the view model.
            val retryEvents = PrinterStatusManager.getInstance().retryEvents
            lifecycleOwner.lifecycleScope.launch {
                printEventCollectJob(retryEvents, this@AutoPrintViewModel)
            }
            // buffer lets the emitter run ahead of a slow collector instead of suspending on each
            // event.
            val saveDataEvents = PrinterStatusManager.getInstance().saveDataEvents.buffer()
            lifecycleOwner.lifecycleScope.launch {
                alternatePrintEventCollectJob(saveDataEvents, this@AutoPrintViewModel)
            }

            // 打印任务
            val printWorkFlow = PrintWorkFlowHolder.flow.buffer()
            lifecycleOwner.lifecycleScope.launch {
                printWorkEntityCollectJob(printWorkFlow, this@AutoPrintViewModel)
            }

            // flowOn moves the upstream of printTaskEvents, including the buffer, onto
            // Dispatchers.Default, while collectPrintWork itself runs in the lifecycle scope's
            // context.
            val printTaskEvents = PrinterStatusManager.getInstance().printTaskEvents.buffer().flowOn(
                Dispatchers.Default
            )
            lifecycleOwner.lifecycleScope.launch {
                collectPrintWork(printTaskEvents, this@AutoPrintViewModel)
            }

            // Completion events are buffered before collectPrintJobs so a burst of finished jobs
            // does not make the emitter wait on each one.
            val printCompleteEvents = PrinterStatusManager.getInstance().printCompleteEvents.buffer()
            lifecycleOwner.lifecycleScope.launch {
                collectPrintJobs(printCompleteEvents, this@AutoPrintViewModel)
            }

            // collect suspends this coroutine for as long as workFlow keeps emitting, so it has to
            // stay the last step; anything placed after it would not run until the flow completes
            // or viewModelScope is cleared.
            printerStatusRepository.workFlow.buffer().collect(
                PrintWorkFlowCollector(this, this@AutoPrintViewModel)
            )
        }

    }

    /***
     * 打印标签
     * @param printerName 打印机名称
     * @param printerSn 打印机sn
     */
    fun printTags(
        printerName: String,
        printerSn: String,
        printerModel: String,
        orderId: String,
        orderIndex: String,
        shopName: String,
        totalAmount: Long,
        dishesItemList: List<DishesItem>?,
        isPrintNo: Int,
        printCount: Int,
        timestamp: Long,
        serialPrint: Boolean,
        printerSn2: String?
    ) {
        // The total quantity goes on every label as the dish count, so it must be summed before
        // any label is built; a null list prints nothing.
        var totalQuantity = 0
        dishesItemList?.forEach {
            totalQuantity += it.quantity
        }
        // The counter is 1-based and runs across all dishes; with quantities 2 and 1, the three
        // labels get indexes 1, 2 and 3 and print ids orderId_1_3, orderId_2_3 and orderId_3_3.
        var counter: Int = 1
        dishesItemList?.forEach { dishesItem ->
            for (quantityIndex in 0 until dishesItem.quantity) {
                // One label is produced per unit of each dish, so a dish with quantity 0 yields
                // none; the printer model is rebuilt for each label with the same values.
                val printerInfoModel =
                    PrinterInfoModel(
                        sn = printerSn,
                        model = PrinterConnectType.valueOf(printerModel),
                        name = printerName,
                        protocolType = "tspl",
                        macAddress = printerSn2
                    )
                // The label shows the unit sale price, formatted as 0 when fare is missing, and
                // carries a QR payload of the order index and the dish's QR string only when
                // serialPrint is true.
                val printTagsModel = TagPrinterDataModel(
                    orderNumber = "#$orderIndex",
                    dishesAmount = totalQuantity,
                    dishesIndex = counter,
                    dishName = dishesItem.spuName,
                    skuName = dishesItem.getsSpecOptionsName(),
                    amount = MoneyFormatter.formatMoney(
                        dishesItem.fare?.item_sale_price ?: 0L
                    ),
                    shopName = shopName,
                    totalAmount = totalAmount,
                    scanCodeData = if (serialPrint) "$orderIndex|${dishesItem.getQrCodeStr()}" else "",
                    isPrintNo = isPrintNo,
                    printCount = printCount
                )
                // The same orderId_counter_total string serves as the print id and the job key, so
                // it stays unique per label only while the counter increments.
                PrinterConnector.printTag(
                    printerInfoModel,
                    PrintDataModel(
                        tagPrintModel = printTagsModel,
                        printId = "${orderId}_${counter}_${totalQuantity}",
                        timestamp = timestamp
                    ),
                    "${orderId}_${counter}_${totalQuantity}"
                )
                // Incremented after each label, so the last label's index equals totalQuantity.
                counter += 1
            }
        }
    }

    /***
     * 处理打印任务数据
     * customData 打印任务
     */
    fun printCustomData(customData: CustomData) {
        // The tag-print confirmation runs on Dispatchers.Default in viewModelScope, so it is
        // cancelled when the view model is cleared.
        viewModelScope.launch(Dispatchers.Default) {

            // Receives this view model so it can use the repositories and printTags above.
            TagPrintNewOrderConfirm(customData, this@AutoPrintViewModel)

        }
    }

    /**
     * Invoked when the observed lifecycle reaches ON_CREATE, which is where all print
     * subscriptions start.
     */
    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)

        // 注册观察者
        subscribePrintWork(owner)
    }

    // 进行标签打印订单匹配
    fun tagPrintRuleMatch(
        onKitchenPrint: suspend (
            receiptSetting: ReceiptSetting,
            kitchenSetting: KitchenSetting,
            printer: PrinterEntity
        ) -> Unit
    ) {
        // Runs in viewModelScope on its default dispatcher, and the callback is awaited for each
        // match in turn, so a slow callback delays the rest.
        viewModelScope.launch {
            val shopId =
                ShopUtil.getShopId2(shopRepository)
            // Only TSPL label printers are examined; an empty list means the callback is never
            // called.
            val printerList = printerRepository.getTsplPrinters(shopId)
            printerList.forEach printer@{ printer ->
                printer.print_setting.kitchen_setting_list?.forEach kitchen@{ kitchenSetting ->
                    kitchenSetting.receipt_setting?.filter {
                        // Unlike retryHandlePrint, there is no count filter here, so a
                        // kitchen-preparation setting with count 0 is still reported.
                        it.paper_type == "kitchen_preparation"
                    }?.forEach {
                        // For a printer with two kitchen settings, each holding one
                        // kitchen_preparation receipt setting, the callback runs twice, once per
                        // kitchen setting, with the same printer.
                        onKitchenPrint(it, kitchenSetting, printer)
                    }
                }
            }
        }
    }

    /** retryHandlePrint under the name the print work collector uses. */
    fun retryPrint(entity: PrintWorkListEntity) = retryHandlePrint(entity)

    /**
     * printTagsStatic passes its arguments to printTags in the same order and uses the current
     * time as the timestamp when addPrintWorkTime is null, so changing either parameter list means
     * checking the other by position.
     */
    companion object {
        /**
         * Prints the dish labels of one order on a TSPL printer (printTags), with the values the
         * new-order label builder has: the connection type, job id, pick-up number, order type
         * label and time, the label size and whether a QR code goes on each label.
         */
        fun printTagsStatic(
            model: AutoPrintViewModel,
            printerBrand: String,
            printerSn: String,
            printerType: String,
            taskId: String,
            orderIndex: String,
            orderType: String,
            createdAt: Long,
            dishes: List<DishesItem>?,
            feedLength: Int,
            printWidth: Int,
            addPrintWorkTime: Long?,
            isPrintQrcode: Boolean,
            printerMode: String,
        ) = model.printTags(
            printerBrand,
            printerSn,
            printerType,
            taskId,
            orderIndex,
            orderType,
            createdAt,
            dishes,
            feedLength,
            printWidth,
            addPrintWorkTime ?: System.currentTimeMillis(),
            isPrintQrcode,
            printerMode,
        )
    }
}
