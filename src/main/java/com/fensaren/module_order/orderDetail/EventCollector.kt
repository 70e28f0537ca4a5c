/*
 * Handles each value from the order detail event flow. When DebugFlags reports debug, it first
 * logs the value. It then acts on two event names: one stores a new order id and refreshes the
 * detail, the other locks the screen after checkout and finishes the activity. Null values and
 * other event names do nothing, and an exception thrown while handling is logged instead of
 * reaching the flow.
 */
package com.fensaren.module_order.orderDetail

import app.log.LogUtils
import com.fensaren.module_common.model.EventModel
import debug.DebugFlags
import kotlinx.coroutines.flow.FlowCollector

/**
 * [OrderDetailActivity] 收集事件时使用的 [FlowCollector]：
 * 处理桌号刷新与结账成功事件，出现异常时记录日志。
 */
class EventCollector(
    private val activity: OrderDetailActivity,
) : FlowCollector<Any?> {

    override suspend fun emit(value: Any?) {
        if (DebugFlags.isDebug()) {
            // An EventModel logs its event name, or an empty string when the name is null; any
            // other value logs its toString.
            val flowData = if (value is EventModel) value.event ?: "" else value.toString()
            LogUtils.log(
                "DEBUG.collected",
                "<-- collected $flowData in ${LogUtils.buildCallStack()}",
                debugOnly = true
            )
        }
        try {
            // A null value returns early; a value that is not an EventModel makes this cast throw,
            // and the catch block logs it.
            val eventModel = value as EventModel? ?: return
            when (eventModel.event) {
                "event_current_order_tableNum_refresh" -> {
                    (eventModel.data as? String)?.let { orderId ->
                        activity.orderDetailViewModel.orderIdState.value = orderId
                        activity.orderDetailViewModel.refreshOrderDetail()
                    }
                }
                "event_current_order_checkout_success" -> {
                    activity.orderDetailViewModel.tryLockScreenAfterCheckout()
                    // The screen lock is requested before finish, while the activity is still
                    // running.
                    activity.finish()
                }
            }
        } catch (e: Exception) {
            val data1 = value?.javaClass?.simpleName ?: "null"
            val data2 = if (value is EventModel) value.event else value.toString()
            LogUtils.log(
                "Exception", mapOf(
                    "func" to "collectWithLifecycle",
                    "exception" to e.javaClass.simpleName,
                    "msg" to (e.message ?: "null"),
                    "data1" to data1,
                    "data2" to data2,
                    "stackTrace" to LogUtils.buildCallStack()
                )
            )
        }
    }
}
