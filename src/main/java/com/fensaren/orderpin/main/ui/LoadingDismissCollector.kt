/*
 * Turns off the main view model's loading state each time a String or null value arrives. When
 * DebugFlags.isDebug() is true, it first logs the value with the current call stack.
 */
package com.fensaren.orderpin.main.ui

import com.fensaren.module_common.model.EventModel
import debug.DebugFlags
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import app.log.LogUtils

/**
 * 收到事件后关闭 loading。
 */
internal class LoadingDismissCollector(
    private val activity: MainActivity, private val scope: CoroutineScope
) : FlowCollector<Any?> {

    override suspend fun emit(value: Any?) {
        if (DebugFlags.isDebug()) {
            val eventLabel = if (value is EventModel) value.event ?: "" else value.toString()
            LogUtils.log(
                "DEBUG.collected",
                "<-- collected $eventLabel in ${LogUtils.buildCallStack()}",
                isAppDebug = true
            )
        }
        try {
            // This line only checks the type. Any non-null value that is not a String throws
            // ClassCastException, which skips setLoading(false) and goes to the log below.
            value as String?
            activity.mainViewModel.setLoading(false)
        } catch (e: Exception) {
            // The exception is logged and swallowed, so the collector keeps receiving later
            // values.
            LogUtils.log(
                "Exception",
                mapOf(
                    "func" to "collectWithLifecycle",
                    "exception" to e::class.java.simpleName,
                    "msg" to (e.message ?: "null"),
                    "data1" to (value?.let { it::class.java.simpleName } ?: "null"),
                    "data2" to (if (value is EventModel) value.event else value.toString()),
                    "stackTrace" to LogUtils.buildCallStack()
                )
            )
        }
    }
}
