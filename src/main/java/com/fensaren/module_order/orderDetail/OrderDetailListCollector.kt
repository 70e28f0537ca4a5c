/*
 * On each value from the list flow, replaces the view model's cdsModels with the contents of
 * AppGlobalVars.cachedCdsModels, after a debug-build trace. The value's content is never read; its
 * type only decides whether the copy runs. Exceptions are caught and logged, so collection
 * continues.
 */
package com.fensaren.module_order.orderDetail

import com.fensaren.module_common.model.EventModel
import debug.DebugFlags
import global.AppGlobalVars
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import app.log.LogUtils

class OrderDetailListCollector(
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
            // Null or EventModel values pass this cast. Any other type throws ClassCastException,
            // so the copy below is skipped and the failure is logged.
            val data = value as EventModel?
            activity.orderDetailViewModel.cdsModels.clear()
            activity.orderDetailViewModel.cdsModels.addAll(AppGlobalVars.cachedCdsModels)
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
