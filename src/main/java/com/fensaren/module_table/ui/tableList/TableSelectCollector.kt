/*
 * Applies each String value from a flow as the filter of the activity's fenveTixViewModel, then
 * refreshes that view model. Failures are logged in the catch and not rethrown, so collection
 * continues.
 */
package com.fensaren.module_table.ui.tableList

import app.log.LogUtils
import com.fensaren.module_common.model.EventModel
import debug.DebugFlags
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

class TableSelectCollector(
    private val scope: CoroutineScope,
    private val activity: TableActivity,
) : FlowCollector<Any?> {

    override suspend fun emit(value: Any?) {
        if (DebugFlags.isEnabled()) {
            val name = if (value is EventModel) value.event ?: "" else value.toString()
            LogUtils.log("DEBUG.collected", "<-- collected $name in ${LogUtils.buildCallStack()}", debugOnly = true)
        }
        try {
            // The cast is to non-null String, so null throws here as well, unlike in the refresh
            // collectors.
            value as String
            // The filter is updated before refresh is called.
            activity.fenveTixViewModel.updateFilter(value)
            activity.fenveTixViewModel.refresh()
        } catch (e: Exception) {
            LogUtils.log(
                "Exception", mapOf(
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
