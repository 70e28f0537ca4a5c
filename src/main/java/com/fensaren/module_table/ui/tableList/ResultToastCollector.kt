/*
 * Shows a long toast when an "event_fail" event arrives, using the event's data as the message, or
 * a generic fail string when the data is null. "event_success" and any other name do nothing. A
 * null value matches no branch and has no effect, while a value of another type fails the cast and
 * is logged.
 */
package com.fensaren.module_table.ui.tableList

import debug.DebugFlags
import app.log.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.fensaren.module_common.model.EventModel
import com.fensaren.module_table.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

internal class ResultToastCollector(private val scope: CoroutineScope) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        if (DebugFlags.isDebug()) {
            val evStr = if (value is EventModel) value.event.orEmpty() else value.toString()
            LogUtils.log("DEBUG.collected", "<-- collected $evStr in ${LogUtils.buildCallStack()}", debugOnly = true)
        }
        try {
            val event = value as EventModel?
            when (event?.event) {
                "event_success" -> {
                }

                "event_fail" -> {
                    // Non-null data is shown through toString, so data of 42 appears as the text
                    // "42".
                    if (event?.data == null) ToastUtils.showLong(R.string.common_fail)
                    else ToastUtils.showLong(event?.data.toString())
                }
            }
        } catch (e: Exception) {
            LogUtils.log("Exception", buildMap {
                put("func", "collectWithLifecycle")
                put("exception", e.javaClass.simpleName)
                put("msg", e.message ?: "null")
                put("data1", value?.let { it::class.java.simpleName } ?: "null")
                put("data2", if (value is EventModel) value.event else value.toString())
                put("stackTrace", LogUtils.buildCallStack())
            })
        }
    }
}
