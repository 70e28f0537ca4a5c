/*
 * Handles events from the order list event bus for the history page: a history-list refresh event
 * reruns the in-store search, and every other event is ignored. With debug flags on, each received
 * value is logged with its call stack first.
 */
package com.fensaren.module_order_list.history

import app.log.LogUtils
import com.fensaren.module_common.model.EventModel
import com.fensaren.module_order_list.detail.model.OrderListEventModel
import com.fensaren.module_order_list.history.GalneVelFragment.Companion.inStoreViewModelOf
import debug.DebugFlags
import kotlinx.coroutines.flow.FlowCollector

/**
 * OrderListEventBus.events 的收集器
 */
internal class EventFlowCollector(private val fragment: GalneVelFragment) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        if (DebugFlags.isEnabled()) {
            LogUtils.writeLog("DEBUG.collected", "<-- collected ${if (value is EventModel) (value.event ?: "") else "$value"} in ${LogUtils.buildCallStack()}", isDebug = true)
        }
        try {
            // A null value passes the cast and is skipped; a value of any other type throws here,
            // so the catch below logs its type and text instead of refreshing.
            val eventModel = value as OrderListEventModel?
            if (eventModel != null && eventModel.event == "event_history_list_refresh") {
                inStoreViewModelOf(fragment).onSearchChanged()
            }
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
