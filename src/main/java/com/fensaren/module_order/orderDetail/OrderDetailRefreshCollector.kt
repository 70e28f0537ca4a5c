/*
 * Turns each value from the refresh flow into a call to the view model's refreshOrderDetail, after
 * tracing the value in debug builds. The value's content is not used. Exceptions are caught and
 * logged, so later values are still collected.
 */
package com.fensaren.module_order.orderDetail

import com.fensaren.module_common.model.EventModel
import debug.DebugFlags
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import app.log.LogUtils

class OrderDetailRefreshCollector(
    val activity: OrderDetailActivity,
    val scope: CoroutineScope
) : FlowCollector<Any?> {

    override suspend fun emit(value: Any?) {
        // Trace every collected value in debug builds
        if (DebugFlags.isDebug()) {
            val event = if (value is EventModel) value.event ?: "" else value.toString()
            LogUtils.log(
                "DEBUG.collected",
                "<-- collected " + event + " in " + LogUtils.getStackTrace(),
                debugOnly = true
            )
        }
        try {
            // Only null or String values pass this cast. Any other type throws ClassCastException,
            // so the refresh is skipped and the failure is logged.
            val data = value as String?
            activity.orderDetailViewModel.refreshOrderDetail()
        } catch (e: Exception) {
            LogUtils.log(
                "Exception",
                mapOf(
                    "func" to "collectWithLifecycle",
                    "exception" to e.javaClass.simpleName,
                    "msg" to (e.message ?: "null"),
                    "data1" to (value?.javaClass?.simpleName ?: "null"),
                    "data2" to (if (value is EventModel) value.event else value.toString()),
                    "stackTrace" to LogUtils.getStackTrace()
                )
            )
        }
    }

}
