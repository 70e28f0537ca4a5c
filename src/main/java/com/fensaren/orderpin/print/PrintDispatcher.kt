/*
 * Turns a print request (CustomData) into queued print work for the shop's printers, and prints
 * dish labels on TSPL label printers. handlePrint resolves a paper type, loads the shop's receipt
 * printers and, for each printer, walks either its kitchen settings (preparation and dish-removal
 * receipts) or its order settings, filtering them and queueing one work entry per matching receipt
 * setting through printerStatusRepository. handleTagPrint queues label work on the first TSPL
 * printer for two print conditions. A shared supervisor coroutine scope runs the fire-and-forget
 * paths, printAsync and tagPrintRuleMatch, which the internal wrapper members expose to the print
 * lambdas and the label loader.
 */
package com.fensaren.orderpin.print

import com.fensaren.data.order.model.detail_v2.DishesItem
import com.fensaren.data.order.model.detail_v2.getQrCodeStr
import com.fensaren.data.order.model.detail_v2.ext.getsSpecOptionsName
import com.fensaren.data.order.repository.OrderRepository
import com.fensaren.data.printer.repository.PrinterRepository
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.export_db.entity.CustomData
import com.fensaren.export_db.entity.KitchenSetting
import com.fensaren.export_db.entity.PrinterEntity
import com.fensaren.export_db.entity.ReceiptSetting
import com.fensaren.module_delivery.common.repository.DeliveryRepository
import com.fensaren.project_common.new_printer.PrinterConnectType
import com.fensaren.project_common.new_printer.connectStatus.PrinterStatusManager
import com.fensaren.project_common.new_printer.model.PrintDataModel
import com.fensaren.project_common.new_printer.model.PrinterInfoModel
import com.fensaren.project_common.new_printer.model.TagPrinterDataModel
import app.printer.status.PrintStatusWorkListRepository
import app.printer.helper.PrinterHelper
import app.common.util.MoneyFormatter
import app.common.util.ShopUtil
import app.log.LogUtils
import printer.tag.PrinterConnector
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Holds the repositories that the print paths read printers, users and shops from; shopRepository,
 * orderRepository and deliveryRepository are internal so code in the same module can reach them
 * through this instance.
 */
class PrintDispatcher(
    private val userRepository: UserRepository,
    private val printRepository: PrinterRepository,
    internal val shopRepository: ShopRepository,
    private val printerStatusRepository: PrintStatusWorkListRepository,
    internal val orderRepository: OrderRepository,
    internal val deliveryRepository: DeliveryRepository,
) {
    /**
     * One scope is shared by printAsync and tagPrintRuleMatch; SupervisorJob keeps one failed
     * child from cancelling its siblings or the scope, and Dispatchers.Default runs the work off
     * the caller's thread.
     */
    private val scope = CoroutineScope(
        SupervisorJob() + Dispatchers.Default
    )

    /**
     * 处理打印
     */
    suspend fun handlePrint(customData: CustomData) {
        //退菜按退菜单处理
        if (customData.receiptType == "food_back") {
            // The rewrite changes the caller's CustomData in place, so the paper-type resolution
            // and the kitchen-branch check below both see "remove_dish_receipt" for a "food_back"
            // request.
            customData.receiptType = "remove_dish_receipt"
        }
        //根据打印条件和单据类型解析纸张类型
        val printType = PrinterHelper.resolvePrintType(
            customData.print_condition,
            customData.receiptType ?: "",
            customData
        )
        // Printers are picked by this shop id, while each queued work entry below gets its shop id
        // from the locally stored user instead, or an empty string when none is stored.
        val shopId = ShopUtil.getShopId2(shopRepository)
        /* 查出需要打印的打印机列表 */
        val printerList =
            printRepository.getUniversalReceiptPrinters(shopId)

        // An empty list is only logged; the loop below then does nothing and nothing is queued.
        if (printerList.isEmpty()) {
            LogUtils.writeLog(
                "Print", mapOf(
                    "func" to "print",
                    "msg" to "printerList.isEmpty()",
                    "orderId" to customData.order_id,
                    "deviceType" to customData.device_type,
                    "printCondition" to customData.print_condition,
                    "receiptType" to customData.receiptType,
                    "taskId" to customData.taskId,
                    "trigger_source" to customData.trigger_source,
                    "isInternalMessage" to customData.isInternalMessage
                )
            )
        }

        /* 循环每一台打印机 */
        printerList.forEachIndexed { index, printer ->
            PrinterStatusManager.getInstance()
                .getAbnormalTasks()
                .put(printer.sn, printer.isRetry)
            // Dish-removal and preparation receipts are driven by the printer's kitchen settings;
            // every other receipt type goes through its order settings in the else branch, so one
            // printer never uses both lists for one request.
            if ("remove_dish_receipt" == customData.receiptType
                || "preparation" == customData.receiptType
            ) {
                //不需要送单，处理备餐单和退菜单
                //处理厨房设置列表
                printer.print_setting.kitchen_setting_list?.forEachIndexed { kitchenIndex, kitchenSetting ->
                    kitchenSetting.receipt_setting?.filter {
                        // Only settings for the resolved paper type with a positive copy count
                        // pass. The elvis log after this chain fires only when receipt_setting
                        // itself is null; a filter that matches nothing gives an empty list and
                        // logs nothing.
                        it.paper_type == printType && it.count > 0
                    }?.forEachIndexed { _, receiptSetting ->
                        printerStatusRepository.addPrintWorkList(
                            printRepository.getPrinterWorkDao(),
                            printer, customData,
                            shopId = userRepository.getUserInfoFromLocal()?.user?.shopId.orEmpty(),
                            receiptSetting = receiptSetting,
                        ) {
                            LogUtils.writeLog(
                                "Print", mapOf(
                                    "func" to "handlePrint",
                                    "msg" to "add print work list",
                                    "printerList" to printerList.joinToString(",") { it.name },
                                    "currentPrinter" to printer.name,
                                    "printerSn" to printer.sn,
                                    "printerIndex" to index,
                                    "kitchenIndex" to kitchenIndex,
                                    "kitchenSetting" to kitchenSetting,
                                    "receiptSetting" to receiptSetting,
                                    "printType" to printType
                                )
                            )
                            // The value addPrintWorkList hands to this callback is passed to a
                            // HandlePrintLambda built from the printer's position, this
                            // dispatcher, the receipt setting, the paper type, the printer and the
                            // whole list, and invoked as a function.
                            HandlePrintLambda(index, this@PrintDispatcher, receiptSetting, printType, printer, printerList)(it)
                        }
                    } ?: LogUtils.writeLog(
                        "Print", mapOf(
                            "func" to "handlePrint",
                            "msg" to "kitchenSetting.receipt_setting is null or no paper_type suitable",
                            "printerList" to printerList.joinToString(",") { it.name },
                            "currentPrinter" to printer.name,
                            "shopId" to ShopUtil.getShopId2(shopRepository),
                            "orderId" to customData.order_id,
                            "subOrderId" to customData.order_id,
                            "receiptType" to printType,
                            "printCondition" to customData.print_condition,
                            "printerEntity" to printer,
                            "extendId" to customData.extend_id,
                            "is_delivery" to PrinterHelper.isDelivery(
                                customData,
                                printType,
                                customData.print_condition
                            ),
                            "taskId" to customData.taskId,
                            "addPrintWorkTime" to customData.addPrintWorkTimestamp
                        ),
                        immediately = true
                    )
                } ?: LogUtils.writeLog(
                    "Print", mapOf(
                        "func" to "handlePrint",
                        "msg" to "printer.print_setting.kitchen_setting_list is null",
                        "printerList" to printerList.joinToString(",") { it.name },
                        "currentPrinter" to printer.name,
                        "shopId" to ShopUtil.getShopId2(shopRepository),
                        "orderId" to customData.order_id,
                        "subOrderId" to customData.order_id,
                        "receiptType" to printType,
                        "printCondition" to customData.print_condition,
                        "printerEntity" to printer,
                        "extendId" to customData.extend_id,
                        "is_delivery" to PrinterHelper.isDelivery(
                            customData,
                            printType,
                            customData.print_condition
                        ),
                        "taskId" to customData.taskId,
                        "addPrintWorkTime" to customData.addPrintWorkTimestamp
                    ),
                    immediately = true
                )
            } else {
                //处理送单设置列表
                if (printer.print_setting.order_setting_list.isNullOrEmpty()) {
                    // Only a log: after it, a null list leaves this printer through the return in
                    // the for header, and an empty list runs no iteration.
                    LogUtils.writeLog(
                        "Print", mapOf(
                            "func" to "PrintDispatcher.print",
                            "msg" to "printer.print_setting.order_setting_list.isNullOrEmpty()",
                            "printerList" to printerList.joinToString(",") { it.name },
                            "currentPrinter" to printer.name,
                            "printerSn" to printer.sn,
                            "printerName" to printer.name,
                            "orderId" to customData.order_id,
                            "deviceType" to customData.device_type,
                            "printCondition" to customData.print_condition,
                            "receiptType" to customData.receiptType,
                            "taskId" to customData.taskId,
                            "trigger_source" to customData.trigger_source,
                            "isInternalMessage" to customData.isInternalMessage
                        )
                    )
                }

                //是否同步其他操作用户的订单，如果是，则做用户过滤
                for (orderSetting in printer.print_setting.order_setting_list ?: return@forEachIndexed) {
                    // The stored user is read again for each order setting; a null user or user
                    // gives a null id, which never equals a non-null operator_id.
                    val userInfo = userRepository.getUserInfoFromLocal()
                    // A merchant-triggered request is skipped for this setting unless the setting
                    // allows other-device orders or it came from the same user on a "tablet". For
                    // example, operator equal to the local user with device_type "tablet" prints,
                    // while the same user with any other device type is skipped.
                    if (
                        !orderSetting.isPrintOtherDeviceOrder &&
                        customData.trigger_source == "merchant" &&
                        (userInfo?.user?.userId != customData.operator_id || customData.device_type != "tablet")
                    ) {
                        // 不打印其它设备同步单
                        LogUtils.writeLog(
                            "Print",
                            mapOf(
                                "func" to "PrintDispatcher.print",
                                "msg" to "不打印其它设备同步单，返回",
                                "printerList" to printerList.joinToString(",") { it.name },
                                "currentPrinter" to printer.name,
                                "printerSn" to printer.sn,
                                "printerName" to printer.name,
                                "orderId" to customData.order_id,
                                "deviceType" to customData.device_type,
                                "printCondition" to customData.print_condition,
                                "receiptType" to customData.receiptType,
                                "taskId" to customData.taskId,
                                "trigger_source" to customData.trigger_source,
                                "isInternalMessage" to customData.isInternalMessage
                            )
                        )
                        // This skips only this order setting. Remaining order settings and
                        // printers later in printerList are still processed for this request.
                        continue
                    }

                    //循环处理收据设置
                    orderSetting.receipt_setting?.filter {
                        // Same paper-type and positive-count filter as the kitchen branch; again
                        // the elvis log fires only for a null receipt_setting.
                        it.paper_type == printType && it.count > 0
                    }?.forEach { receiptSetting ->

                        //设置了不打印非商家下单时，过滤非商家来源的订单
                        if (!orderSetting.isPrintNotMerchantPlaceOrder
                            && (customData.trigger_source == "e-menu"
                                    || customData.trigger_source == "thirdparty"
                                    || customData.trigger_source == "system")
                        ) {
                            // The non-merchant filter applies only to "order" receipts; other
                            // receipt types from "e-menu", "thirdparty" or "system" still queue
                            // even when the setting forbids non-merchant orders.
                            if (customData.receiptType == "order") {
                                //过滤掉不需要打印的订单类型
                                val needFilterOrderList = setOf(
                                    "in_store" to "in_store",
                                    "in_store" to "self_delivery",
                                    "in_store" to "take_away",
                                    "in_store" to "thirdparty_delivery_input",
                                    "online" to "thirdparty_sync",
                                    "online" to "self_pick_up",
                                    "online" to "self_delivery",
                                )
                                // Pairs are matched as (order_type, sub_type). For example,
                                // "online" with "self_pick_up" is dropped, while "online" with
                                // "in_store" is not in the set and is still queued.
                                if ((customData.order_type to customData.sub_type) in needFilterOrderList) {
                                    LogUtils.writeLog(
                                        "Print", mapOf(
                                            "func" to "PrintDispatcher.print",
                                            "msg" to "设置了不打印非商家下单，返回",
                                            "printerSn" to printer.sn,
                                            "printerList" to printerList.joinToString(",") { it.name },
                                            "currentPrinter" to printer.name,
                                            "orderId" to customData.order_id,
                                            "deviceType" to customData.device_type,
                                            "printCondition" to customData.print_condition,
                                            "receiptType" to customData.receiptType,
                                            "taskId" to customData.taskId,
                                            "trigger_source" to customData.trigger_source,
                                            "isInternalMessage" to customData.isInternalMessage
                                        )
                                    )
                                    // Skips only this receipt setting; the other receipt settings
                                    // of this order setting are still handled.
                                    return@forEach
                                }
                            }
                        }
                        //配置了打印此台机器
                        printerStatusRepository.addPrintWorkList(
                            printRepository.getPrinterWorkDao(),
                            printer, customData,
                            shopId = userRepository.getUserInfoFromLocal()?.user?.shopId.orEmpty(),
                            receiptSetting = receiptSetting,
                        ) {
                            LogUtils.writeLog(
                                "Print", mapOf(
                                    "func" to "handlePrint",
                                    "msg" to "add print work list",
                                    "printerList" to printerList.joinToString(",") { it.name },
                                    "currentPrinter" to printer.name,
                                    "printerSn" to printer.sn,
                                    "printerName" to printer.name,
                                    "printerIndex" to index,
                                    "receiptSetting" to receiptSetting,
                                    "printType" to printType
                                )
                            )
                            // Same hand-off as the kitchen branch, so both branches reach
                            // HandlePrintLambda with the printer's index in printerList.
                            HandlePrintLambda(index, this@PrintDispatcher, receiptSetting, printType, printer, printerList)(it)
                        }
                    } ?: LogUtils.writeLog(
                        "Print", mapOf(
                            "func" to "PrintDispatcher.print",
                            "printType" to "auto",
                            "phase" to "failed",
                            "errMsg" to "orderSetting.receipt_setting?.filter { it.paper_type == paperType && it.count > 0 } == null",
                            "printerSn" to printer.sn,
                            "printerList" to printerList.joinToString(",") { it.name },
                            "currentPrinter" to printer.name,
                            "orderId" to customData.order_id,
                            "deviceType" to customData.device_type,
                            "printCondition" to customData.print_condition,
                            "receiptType" to customData.receiptType,
                            "taskId" to customData.taskId,
                            "trigger_source" to customData.trigger_source,
                            "isInternalMessage" to customData.isInternalMessage
                        ),
                        immediately = true
                    )
                }
            }
        }
    }

    /**
     * 处理标签打印
     */
    suspend fun handleTagPrint(customData: CustomData) {
        // Label printing uses the TSPL printer list rather than the receipt printers from
        // handlePrint.
        val shopId = ShopUtil.getShopId2(shopRepository)
        /* 查出需要打印的打印机列表 */
        val printerList =
            printRepository.getTsplPrinters(shopId)

        // Work is queued only when there is at least one TSPL printer and at least one of
        // extend_id or order_id is not blank; otherwise the method returns without logging.
        when {
            printerList.isEmpty() -> return
            customData.extend_id.isNotBlank() || customData.order_id.isNotBlank() -> {
            }

            else -> return
        }

        // Only the conditions below queue label work, and each queues on printerList[0] alone; any
        // other condition returns with nothing queued.
        when (customData.print_condition) {
            "accept_online_order" -> {
                // Unlike handlePrint, no receiptSetting is passed here, and the shop id again
                // comes from the stored user or is empty.
                printerStatusRepository.addPrintWorkList(
                    printRepository.getPrinterWorkDao(),
                    printerList[0],
                    customData,
                    userRepository.getUserInfoFromLocal()?.user?.shopId.orEmpty()
                ) {
                    // The true branch is the one taken, so this callback logs the request fields
                    // each time it runs.
                    when (true) {
                        false -> {}
                        true -> LogUtils.writeLog(
                            "Print", mapOf(
                                "func" to "handleTagPrint",
                                "order_id" to customData.order_id,
                                "shop_id" to customData.shop_id,
                                "extend_id" to customData.extend_id,
                                "extend_data" to customData.extend_data,
                                "taskId" to customData.taskId,
                                "trigger_source" to customData.trigger_source,
                                "notification_tips" to customData.notification_tips,
                            )
                        )
                    }
                }
            }

            "new_order_coming", "new_order_confirm" -> {
                // Same single-printer queueing as "accept_online_order", with a log that records
                // only the function name.
                printerStatusRepository.addPrintWorkList(
                    printRepository.getPrinterWorkDao(),
                    printerList[0],
                    customData,
                    userRepository.getUserInfoFromLocal()?.user?.shopId.orEmpty()
                ) {
                    when (true) {
                        false -> {}
                        true -> LogUtils.writeLog(
                            "Print", mapOf(
                                "func" to "handleTagPrint",
                            )
                        )
                    }
                }
            }

            else -> return
        }
    }


    /** The printer repository under the name the print lambdas use. */
    internal val printerRepository: PrinterRepository
        get() = printRepository

    /** printAsync for the tag print lambdas. */
    internal fun printAsyncFor(customData: CustomData) = printAsync(customData)

    /** tagPrintRuleMatch for the new-order label loader. */
    internal fun tagPrintRuleMatchFor(block: suspend (ReceiptSetting, KitchenSetting, PrinterEntity) -> Unit) =
        tagPrintRuleMatch(block)

    /**
     * printDishLabels as the new-order label loader calls it: one label per unit of each dish on
     * the TSPL printer, numbered "jobTaskId_n_total".
     */
    internal fun printDishLabelsFor(
        brandName: String,
        printerSN: String,
        printerType: String,
        jobTaskId: String,
        pickUpCode: String,
        orderTypeLabel: String,
        createAt: Long,
        newDishes: List<DishesItem>?,
        feedLength: Int,
        printWidth: Int,
        isPrintWorkBeforeOrder: Long?,
        isPrintQrCode: Boolean,
        printerMode: String,
    ) = printDishLabels(
        brand = brandName,
        ip = printerSN,
        scheme = printerType,
        deviceId = jobTaskId,
        orderId = pickUpCode,
        shopId = orderTypeLabel,
        spuId = createAt,
        dishList = newDishes,
        old = feedLength,
        all = printWidth,
        createdAt = isPrintWorkBeforeOrder ?: System.currentTimeMillis(),
        isPrintDishQrCode = isPrintQrCode,
        merchantOrderNo = printerMode,
    )

    /** 打印单个菜品标签 */
    private fun printDishLabels(
        brand: String,
        ip: String,
        scheme: String,
        deviceId: String,
        orderId: String,
        shopId: String,
        spuId: Long,
        dishList: List<DishesItem>?,
        old: Int,
        all: Int,
        createdAt: Long,
        isPrintDishQrCode: Boolean,
        merchantOrderNo: String
    ) {
        // The total counts units, not dish lines, and is 0 when the list is null; dishes with
        // quantities 2 and 1 give a total of 3.
        val total = dishList?.sumOf {
            it.quantity
        } ?: 0

        // 标签序号在所有菜品间连续递增
        var count = 1
        // Each dish prints once per unit, so a dish with quantity 0 or less prints no label and
        // does not advance count.
        dishList?.forEachIndexed { _, it ->
            // 根据数量循环打印
            for (i in 0..<it.quantity) {

                // PrinterConnectType.valueOf throws IllegalArgumentException when scheme is not an
                // exact enum constant name. The price falls back to 0 when fare or item_sale_price
                // is null, and the QR text is "orderId|" plus the dish's QR string only when
                // isPrintDishQrCode is set, otherwise empty.
                PrinterConnector.print(
                    PrinterInfoModel(
                        ip,
                        PrinterConnectType.valueOf(scheme),
                        brand,
                        "tspl",
                        merchantOrderNo = merchantOrderNo
                    ),
                    PrintDataModel(
                        tag_printer_data = TagPrinterDataModel(
                            appId = "#$orderId",
                            countOrd = total,
                            count = count,
                            dishName = it.spuName,
                            dishOpt = it.getsSpecOptionsName(),
                            price = MoneyFormatter.formatMoney(
                                it.fare?.item_sale_price
                                    ?: 0L
                            ),
                            publish_shop_id = shopId,
                            publish_spu_id = spuId,
                            qr_code = if (isPrintDishQrCode) "$orderId|${
                                it.getQrCodeStr()
                            }" else "",
                            onBatch = old,
                            batchCount = all
                        ),
                        merchantOrderNo = "${deviceId}_${count}_${total}",
                        create_time = createdAt
                    ),
                    traceId = "${deviceId}_${count}_${total}"
                )
                // count keeps rising across dishes, so quantities 2 and 1 with deviceId "J" give
                // trace ids "J_1_3", "J_2_3" and "J_3_3".
                count++
            }

        }
    }


    // 异步入口（只负责创建协程）
    private fun printAsync(customData: CustomData) {
        // Fire-and-forget: the caller returns as soon as the coroutine is launched and gets no
        // result or error from handlePrint.
        scope.launch(Dispatchers.Default) {
            handlePrint(customData)
        }
    }


    /**
     * 遍历标签打印机的厨房设置，对每个备餐单据设置执行回调
     */
    private fun tagPrintRuleMatch(block: suspend (ReceiptSetting, KitchenSetting, PrinterEntity) -> Unit) {
        // Returns at once; a single coroutine loads the TSPL printers and calls the suspending
        // block for each match in turn, so a slow block delays the matches after it.
        scope.launch {
            val shopId = ShopUtil.getShopId2(shopRepository)

            val printerList =
                printRepository.getTsplPrinters(shopId)
            printerList.forEach { printer ->
                printer.print_setting.kitchen_setting_list?.forEach { kitchenSetting ->
                    kitchenSetting.receipt_setting?.filter {
                        // Only "kitchen_preparation" settings reach the block, and unlike
                        // handlePrint there is no positive-count check.
                        it.paper_type == "kitchen_preparation"
                    }?.forEach { receiptSetting ->
                        // ⭐ suspend
                        block(receiptSetting, kitchenSetting, printer)
                    }
                }
            }
        }
    }
}
