/*
 * Turns collected events into toasts. emit first writes a debug trace, then casts the value to
 * EventModel and picks a success or error toast by its event string. Any other event name, or a
 * null value, does nothing. An exception in that step is logged with the value's type and event,
 * and collection goes on with the next value.
 */
package com.fensaren.module_order_list.detail.view_model

import com.fensaren.module_common.model.EventModel
import com.fensaren.module_order_list.R
import debug.DebugFlags
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import app.log.LogUtils
import app.common.util.ToastHelper

internal class CollectWithLifecycle2Collector(
    val scope: CoroutineScope
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        // The trace shows the event name, or the value's toString when it is not an EventModel; a
        // null event name is logged as an empty string.
        if (DebugFlags.isDebug() == true) {
            val event = if (value is EventModel) value.event ?: "" else value.toString()
            LogUtils.write_log(
                "DEBUG.collected",
                "<-- collected $event in ${LogUtils.buildCallStack()}",
                isDebug = true
            )
        }
        try {
            // A value that is not an EventModel fails the cast and is logged below
            val model = value as EventModel?
            if (model != null) {
                when (model.event) {
                    "event_success" -> {
                        ToastHelper.showSuccessRes(R.string.common_success)
                    }

                    "event_fail" -> {
                        // With no data, the generic common_fail string is shown; otherwise data's
                        // toString becomes the message, so data "timeout" shows the text
                        // "timeout".
                        if (model.data == null) ToastHelper.showErrorRes(R.string.common_fail) else
                            ToastHelper.showErrorText(model.data.toString())
                    }
                }
            }
        } catch (e: Exception) {
            // The exception is logged, not rethrown, so one bad value does not end the collection.
            LogUtils.write_log(
                "Exception",
                mapOf(
                    "func" to "collectWithLifecycle",
                    "exception" to e::class.java.simpleName,
                    "msg" to (e.message ?: "null"),
                    "data1" to (value?.javaClass?.simpleName ?: "null"),
                    "data2" to (if (value is EventModel) value.event else value.toString()),
                    "stackTrace" to LogUtils.buildCallStack()
                )
            )
        }
    }
}
