/*
 * Takes each value from a flow as CustomData, adds its order_id to the view model's seat list and
 * then refreshes the order detail. When debug flags are on, every value is logged first. Any
 * exception, including one from a value that is not CustomData, is caught and logged, so emit
 * returns normally and the flow goes on delivering values.
 */
package com.fensaren.module_order.orderDetail

import debug.DebugFlags
import app.log.LogUtils
import com.fensaren.export_db.entity.CustomData
import com.fensaren.module_common.model.EventModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

/**
 * FlowCollector for CustomData events.
 *
 * Handles custom data by adding order_id to the seat list and refreshing order detail.
 */
class CustomDataCollector(
    private val scope: CoroutineScope,
    private val activity: OrderDetailActivity
) : FlowCollector<Any> {
    override suspend fun emit(value: Any) {
        if (DebugFlags.isDebug()) {
            // An EventModel is logged by its event name, or by an empty string when that is null;
            // any other value is logged through toString.
            val eventName = if (value is EventModel) value.event ?: "" else value.toString()
            LogUtils.log("DEBUG.collected", "<-- collected $eventName in ${LogUtils.buildCallStack()}", isDebug = true)
        }
        // The cast throws for a non-CustomData value, and then neither the add nor the refresh
        // runs; otherwise the id is added before the refresh is called.
        try {    activity.orderDetailViewModel.seatList.add((value as CustomData).order_id)
            activity.orderDetailViewModel.refreshOrderDetail()
        } catch (e: Exception) {
            // The log records the exception class, the message or "null", the value's class, and
            // its event name or text, plus a call stack.
            LogUtils.log("Exception", mapOf(
                "func" to "collectWithLifecycle",
                "exception" to e::class.java.simpleName,
                "msg" to (e.message ?: "null"),
                "data1" to value::class.java.simpleName,
                "data2" to (if (value is EventModel) (value as EventModel).event else value.toString()),
                "stackTrace" to LogUtils.buildCallStack()
            ))
        }
    }
}
