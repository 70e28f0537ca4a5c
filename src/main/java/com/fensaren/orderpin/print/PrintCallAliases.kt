package com.fensaren.orderpin.print

import app.database.dao.PrintWorkDao
import app.websocket.AppWebSocketManager
import com.fensaren.data.order.model.detail_v2.DishesItem
import com.fensaren.data.order.model.detail_v2.SubOrderModel
import com.fensaren.data.printer.repository.PrinterRepository
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.export_db.entity.CustomData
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

val AppWebSocketManager.Companion.printChannel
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

val DishesItem.spuId: String?
    get() = spu_id

/** A category of a dish, by id. */
data class DishCategoryRef(val id: String)

val DishesItem.category_list: List<DishCategoryRef>?
    get() = categories?.map { DishCategoryRef(it) }
