/*
 * Refreshes the fragment's table list, with showLoading at its default, each time the flow emits a
 * String or null. A debug trace comes first, then a cast to String?. Any exception from the cast
 * or the refresh is caught and logged, so collection continues after a bad value.
 */
package com.fensaren.module_table.ui.tableList

import com.fensaren.module_common.model.EventModel
import app.log.LogUtils
import debug.DebugFlags
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

internal class StringRetryCollector(private val scope: CoroutineScope, val fragment: TableFragment) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        if (DebugFlags.isDebug()) {
            val valueName = if (value is EventModel) {
                value.event ?: ""
            } else value.toString()
            LogUtils.log("DEBUG.collected", "<-- collected $valueName in ${LogUtils.buildCallStack()}", isDebug = true)
        }
        // Because the cast runs first, a non-String value skips the refresh and is only logged.
        try {
            // A value that is not a String fails the cast and is logged below
            val message = value as String?
            fragment.tableViewModelOf().refreshTableList()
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
