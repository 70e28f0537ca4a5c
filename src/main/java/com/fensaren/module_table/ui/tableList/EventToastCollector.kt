/*
 * Turns failure events from a flow into long toasts and logs any value it cannot handle. When
 * DebugFlags reports debug, each value is traced first. It is then cast to EventModel, and only
 * the "event_fail" event shows a toast. Any exception during handling is caught and logged, so
 * emit returns normally and collection goes on.
 */
package com.fensaren.module_table.ui.tableList

import com.blankj.utilcode.util.ToastUtils
import com.fensaren.module_common.model.EventModel
import app.log.LogUtils
import debug.DebugFlags
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

internal class EventToastCollector(private val scope: CoroutineScope) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        // The trace names an EventModel by its event, or by an empty string if the event is null,
        // and any other value by its text.
        if (DebugFlags.isDebug()) {
            val valueName = if (value is EventModel) {
                value.event ?: ""
            } else value.toString()
            LogUtils.log("DEBUG.collected", "<-- collected $valueName in ${LogUtils.buildCallStack()}", isDebug = true)
        }
        // A null value passes the cast and does nothing. Events other than "event_fail" are also
        // ignored.
        try {
            // A value that is not an EventModel fails the cast and is logged below
            val eventModel = value as EventModel?
            if (eventModel != null) {
                when (eventModel.event) {
                    "event_fail" -> {
                        // A null payload falls back to the common failure string. Any other
                        // payload is shown through its toString.
                        if (eventModel.data == null) {
                            ToastUtils.showLong(com.fensaren.module_table.R.string.common_fail)
                        } else {
                            ToastUtils.showLong(eventModel.data.toString())
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // data1 holds the value's class name, or "null". data2 holds an EventModel's event, or
            // the value's text otherwise.
            LogUtils.log("Exception", mapOf(
                "func" to "collectWithLifecycle",
                "exception" to e.javaClass.simpleName,
                "msg" to (e.message ?: "null"),
                "data1" to (value?.javaClass?.simpleName ?: "null"),
                "data2" to (if (value is EventModel) value.event else value.toString()),
                "stackTrace" to LogUtils.buildCallStack()
            ))
        }
    }
}
