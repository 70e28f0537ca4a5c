/*
 * Treats each emitted value as a String selection, passes it to the fragment's
 * fenveTixViewModel.handleSelection, and then refreshes that model. When DebugFlags is on it logs
 * each value first. Any failure is logged and swallowed, so collection goes on.
 */
package com.fensaren.module_table.ui.tableList

import app.log.LogUtils
import com.fensaren.module_common.model.EventModel
import debug.DebugFlags
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

class TableFragmentCollectEvent9Collector(private val scope: CoroutineScope, private val fragment: TableFragment) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        if (DebugFlags.isDebugEnabled()) {
            val debugValue = when (value) {
                is EventModel -> value.event ?: ""
                else -> value.toString()
            }
            LogUtils.log("DEBUG.collected","<-- collected $debugValue in ${LogUtils.buildCallStack()}", printToConsole = true)
        }
        try {
            
            // A null or non-String value throws here, so neither handleSelection nor refresh runs
            // for it.
            val item = (value as String)
            fragment.fenveTixViewModel.handleSelection(item)
            // Refresh comes after handleSelection, so it sees the selection that was just applied.
            fragment.fenveTixViewModel.refresh()
            
        } catch (e: Exception) {
            // Only logs; nothing is rethrown, so a bad value never stops the flow's collection.
            LogUtils.log("Exception",
                mapOf(
                    "func" to "collectWithLifecycle",
                    "exception" to e.javaClass.simpleName,
                    "msg" to (e.message ?: "null"),
                    "data1" to (value?.javaClass?.simpleName ?: "null"),
                    "data2" to (if (value is EventModel) value.event else value.toString()),
                    "stackTrace" to LogUtils.buildCallStack()
                )
            )
        }
    }
}
