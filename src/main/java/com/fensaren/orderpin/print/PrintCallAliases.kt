package com.fensaren.orderpin.print

import app.database.dao.PrintWorkDao
import app.websocket.AppWebSocketManager
import com.fensaren.data.order.model.detail_v2.DishesItem
import com.fensaren.data.order.model.detail_v2.SubOrderModel
import com.fensaren.data.printer.repository.PrinterRepository
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.export_db.entity.CustomData
import com.fensaren.export_db.entity.KitchenSetting
import com.fensaren.export_db.entity.PrinterEntity
import com.fensaren.module_delivery.common.repository.DeliveryRepository
import com.fensaren.project_common.new_printer.connectStatus.PrinterStatusManager

/*
 * Names the auto-print classes of this package call on the repositories, models and managers they
 * use, each passed to the real member.
 */

fun PrinterRepository.getPrinterWorkDao(): PrintWorkDao = printerWorkDao

fun PrintWorkDao.getObservePrintWorkEntity(shopId: String) = observeFailedByShop(shopId)

/** Reports a task's status to the backend (PrinterRepository.syncPrintTaskStatus). */
suspend fun PrinterRepository.syncPrintTaskStatus(storeId: String, status: String, taskId: String?): Result<Any> =
    syncPrintTaskStatus(shopId = storeId, status = status, taskId = taskId ?: "")

suspend fun DeliveryRepository.getDeliveryInfo(orderId: String) = getDeliveryOrderDetail(orderId)

suspend fun UserRepository.getUserId2(): String = getUserId()

internal val AppWebSocketManager.Companion.printChannel
    get() = localPrintChannel

fun CustomData.isInternalMessage(): Boolean? = isInternalMessage

/** The retry flags by printer sn; a missing flag counts as no retry. */
class AbnormalTaskFlags(private val flags: MutableMap<String, Boolean>) {
    fun put(sn: String, isRetry: Boolean?) = flags.put(sn, isRetry == true)
}

fun PrinterStatusManager.getAbnormalTasks() = AbnormalTaskFlags(abnormalTasks)

/** Prints the labels of a new order (tagPrintNewOrderConfirm). */
suspend fun TagPrintNewOrderConfirm(data: CustomData, model: AutoPrintViewModel) = tagPrintNewOrderConfirm(data, model)

val SubOrderModel.createAt: Long
    get() = create_at ?: 0L

/** A category of a dish, by id. */
data class DishCategoryRef(val id: String)

val DishesItem.category_list: List<DishCategoryRef>?
    get() = categories?.map { DishCategoryRef(it) }

fun PrinterRepository.getObservePrintWorkEntityDao(): PrintWorkDao = printerWorkDao

/**
 * Queries the print content of a receipt and prints it (PrinterRepository.queryContentAndPrint)
 * under the names the auto-print retry uses: paperType is the receipt type, receiptNumber the
 * number of copies, isPrintFullReceipt the delivery flag, onPrintComplete runs once it is sent.
 */
suspend fun PrinterRepository.printReceiptWork(
    shopId: String,
    orderId: String = "",
    orderIdOrCode: String = "",
    paperType: String,
    printCondition: String = "",
    extendId: String = "",
    printer: PrinterEntity?,
    receiptNumber: Int = 1,
    kitchenSetting: KitchenSetting? = null,
    isPrintFullReceipt: Boolean = false,
    getCustomData: (() -> CustomData)? = null,
    onPrintComplete: (() -> Unit)? = null,
    taskId: String? = null,
    addPrintWorkTimestamp: Long? = 0L,
    isThirdPartySync: Boolean = false,
    platform: String? = null,
) = queryContentAndPrint(
    shopId = shopId,
    orderId = orderId,
    subOrderId = orderIdOrCode,
    receiptType = paperType,
    printCondition = printCondition,
    extendId = extendId,
    printerEntity = printer,
    count = receiptNumber,
    kitchenSetting = kitchenSetting,
    isDelivery = isPrintFullReceipt,
    onSuccess = onPrintComplete,
    taskId = taskId,
    addPrintWorkTime = addPrintWorkTimestamp,
    isThirdDelivery = isThirdPartySync,
    platform = platform ?: "",
)

/**
 * Queries the print content of one receipt and prints it (queryContentAndPrint), as the print
 * lambda calls it: shop, order, sub order, receipt type, condition, extend id, printer, copies.
 */
suspend fun PrinterRepository.queryPrintContent(
    shopId: String,
    orderId: String,
    subOrderId: String,
    receiptType: String,
    printCondition: String,
    extendId: String,
    printerEntity: PrinterEntity?,
    count: Int,
    isDelivery: Boolean = false,
    onFailure: ((String) -> Unit)? = null,
    onSuccess: (() -> Unit)? = null,
    taskPrintKey: String? = null,
    addPrintWorkTimestamp: Long? = 0L,
) = queryContentAndPrint(
    shopId = shopId,
    orderId = orderId,
    subOrderId = subOrderId,
    receiptType = receiptType,
    printCondition = printCondition,
    extendId = extendId,
    printerEntity = printerEntity,
    count = count,
    isDelivery = isDelivery,
    onFailure = onFailure,
    onSuccess = onSuccess,
    taskId = taskPrintKey,
    addPrintWorkTime = addPrintWorkTimestamp,
)
