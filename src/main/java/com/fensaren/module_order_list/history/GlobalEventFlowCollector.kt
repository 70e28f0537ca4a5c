/*
 * Collects the self-delivery websocket flow and reruns the in-store history search for each String
 * or null value it receives. With debug flags on, every value is logged with its call stack first.
 */
package com.fensaren.module_order_list.history

import app.log.LogUtils
import com.fensaren.module_common.model.EventModel
import com.fensaren.module_order_list.history.GalneVelFragment.Companion.inStoreViewModelOf
import debug.DebugFlags
import kotlinx.coroutines.flow.FlowCollector

/**
 * AppWebSocketManager.selfDeliveryFlow 的收集器
 */
internal class GlobalEventFlowCollector(private val fragment: GalneVelFragment) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        if (DebugFlags.isEnabled()) {
            LogUtils.writeLog("DEBUG.collected", "<-- collected ${if (value is EventModel) (value.event ?: "") else "$value"} in ${LogUtils.buildCallStack()}", isDebug = true)
        }
        try {
            // This cast only admits String or null; any other value throws, so the search is
            // skipped and the value's type and text are logged below.
            value as String?
            inStoreViewModelOf(fragment).onSearchChanged()
        } catch (e: Exception) {
            LogUtils.writeLog(
                "Exception", mapOf(
                    "func" to "collectWithLifecycle",
                    "exception" to e.javaClass.simpleName,
                    "msg" to (e.message ?: "null"),
                    "data1" to (value?.javaClass?.simpleName ?: "null"),
                    "data2" to (if (value is EventModel) value.event else "$value"),
                    "stackTrace" to LogUtils.buildCallStack()
                )
            )
        }
    }
}
