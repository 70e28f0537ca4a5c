/*
 * Refreshes the fragment's table list without a loading indicator each time the flow emits a
 * String or null. When DebugFlags reports debug, the value is traced first. It is then cast to
 * String? before the refresh. A value of any other type, or a failure inside the refresh, is
 * caught and logged with the value's type and text.
 */
package com.fensaren.module_table.ui.tableList

import com.fensaren.module_common.model.EventModel
import app.log.LogUtils
import debug.DebugFlags
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

internal class RefreshOnceCollector(private val scope: CoroutineScope, val fragment: TableFragment) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        if (DebugFlags.isDebug()) {
            val valueName = if (value is EventModel) {
                value.event ?: ""
            } else value.toString()
            LogUtils.log("DEBUG.collected", "<-- collected $valueName in ${LogUtils.buildCallStack()}", isDebug = true)
        }
        // The cast comes before the refresh, so a value of the wrong type skips the refresh and
        // goes straight to the log.
        try {
            // A value that is not a String fails the cast and is logged below
            val message = value as String?
            fragment.tableViewModelOf().refreshTableList(showLoading = false)
        } catch (e: Exception) {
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
