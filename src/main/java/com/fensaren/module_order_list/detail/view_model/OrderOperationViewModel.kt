package com.fensaren.module_order_list.detail.view_model

import app.common.util.ShopUtil
import app.common.util.ToastHelper
import app.log.LogUtils
import app.debug.DebugFlags
import com.fensaren.data.order.model.detail_v4.OrderDetailV4
import com.fensaren.export_db.entity.KitchenSetting
import com.fensaren.export_db.entity.PrinterEntity
import com.fensaren.module_common.model.EventModel
import com.fensaren.module_order_list.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import printer.tag.DeviceSettings
import kotlin.jvm.internal.Ref

/**
 * 订单详情操作 ViewModel 扩展函数。
 */

// ---- Helpers ----

private suspend fun OrderOperationViewModel.collectEvent(
    flow: Flow<Any?>,
    scope: CoroutineScope
) {
    flow.collect { event ->
        // DEBUG: 事件接收记录
        if (DebugFlags.isDebug()) {
            // A null event logs as "null", and an EventModel without a name logs as an empty
            // string.
            val eventName = if (event is EventModel) event.event ?: "" else event.toString()
            LogUtils.writeLog("DEBUG.collected", "<-- collected $eventName in ${LogUtils.buildCallStack()}", force = true)
        }
        // The catch sits inside the collect lambda, so a failing event is logged and collection
        // carries on with the next one instead of ending.
        try {
            // A value that is not an EventModel fails this cast and is logged below
            val model = event as EventModel?
            if (model != null) {
                // Only these two event names show a toast; any other name, and a null event, pass
                // without effect.
                when (model.event) {
                    "event_success" -> {
                        ToastHelper.showErrorRes(R.string.common_success)
                    }
                    "event_fail" -> {
                        // A fail event without data falls back to the generic fail string;
                        // otherwise the data's toString() is shown as is.
                        if (model.data == null) {
                            ToastHelper.showErrorRes(R.string.common_fail)
                        } else {
                            ToastHelper.showErrorText(model.data.toString())
                        }
                    }
                }
            }
        } catch (e: Exception) {
            LogUtils.writeLog(
                "Exception", mapOf(
                    "func" to "collectWithLifecycle",
                    "exception" to e.javaClass.simpleName,
                    "msg" to (e.message ?: "null"),
                    "data1" to (event?.javaClass?.simpleName ?: "null"),
                    "data2" to if (event is EventModel) event.event else event.toString(),
                    "stackTrace" to LogUtils.buildCallStack()
                )
            )
        }
    }
}

private suspend fun OrderOperationViewModel.fetchOrderDetail(orderId: String): Result<OrderDetailV4> {
    return orderRepository.getOrderDetailV4(
        whichId = orderId,
        shopId = ShopUtil.getShopId(shopRepository)
    )
}

/**
 * 打印退单小票。
 */
private suspend fun OrderOperationViewModel.printRefundReceipt(
    orderId: String,
    billNo: String,
    refundFlag: Ref.BooleanRef,
    count: Int,
    printerEntity: PrinterEntity,

    kitchenSetting: KitchenSetting
) {
    // The caller's flag is passed by reference and set only through preCallback, so it stays false
    // unless queryContentAndPrint invokes that callback.
    printerRepository.queryContentAndPrint(
        shopId = ShopUtil.getShopId(shopRepository),
        orderId = orderId,
        receiptType = "refund",
        billNo = billNo,
        printerEntity = printerEntity,
        count = count,
        kitchenSetting = kitchenSetting,
        preCallback = { refundFlag.element = true },
        preparationOrderStatusId = DeviceSettings.getPreparationOrderStatusId()
    )
}

/**
 * 打印备餐/取餐凭条并设置 preparation flag。
 */
private suspend fun OrderOperationViewModel.printPreparation(
    orderId: String,
    receiptType: String,
    isDelivery: Boolean,
    preparationFlag: Ref.BooleanRef,
    printerEntity: PrinterEntity,
    count: Int,
    kitchenSetting: KitchenSetting
) {
    // Same pattern as the refund print: preparationFlag is raised only from preCallback.
    printerRepository.queryContentAndPrint(
        shopId = ShopUtil.getShopId(shopRepository),
        orderId = orderId,
        receiptType = receiptType,
        billNo = "",
        printerEntity = printerEntity,
        count = count,
        kitchenSetting = kitchenSetting,
        isDelivery = isDelivery,
        preCallback = { preparationFlag.element = true },
        preparationOrderStatusId = DeviceSettings.getPreparationOrderStatusId()
    )

    // This log runs only after queryContentAndPrint returns, so a print that throws leaves no
    // manual-print entry.
    LogUtils.writeLog(
        "print", mapOf(
            "printType" to "manual",
            "shopId" to ShopUtil.getShopId(shopRepository),
            "orderId" to orderId,
            "receiptType" to receiptType,
            "printerEntity" to printerEntity,
            "kitchenSetting" to kitchenSetting,
            "isDelivery" to isDelivery,
            "count" to count
        )
    )
}
