/*
 * Handles "event_table_list_refresh" for the activity and, through
 * TableListRefreshFragmentCollector, for the fragment. When the event carries a non-empty list,
 * its first entry is stored as the table group name and the listed groups are refreshed. Otherwise
 * every table reloads, with 400 passed to the reload. Storing the group name lets a later resume
 * event in MainEventCollector refresh that single group. Other event names and null values are
 * ignored, and values of other types are logged as exceptions.
 */
package com.fensaren.module_table.ui.tableList

import debug.DebugFlags
import app.log.LogUtils
import com.fensaren.module_common.model.EventModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

internal class TableListRefreshCollector(
    private val scope: CoroutineScope,
    private val activity: TableActivity,
) : FlowCollector<Any?> {

    override suspend fun emit(value: Any?) {
        if (DebugFlags.isDebug()) {
            val evStr = if (value is EventModel) value.event.orEmpty() else value.toString()
            LogUtils.log("DEBUG.collected", "<-- collected $evStr in ${LogUtils.buildCallStack()}", debugOnly = true)
        }
        try {
            val event = value as EventModel?
            when (event?.event) {
                "event_table_list_refresh" -> {
                    // as? checks only that data is a List; null or non-list data gives null and
                    // leads to the full reload.
                    val list = event?.data as? List<String>
                    if (!list.isNullOrEmpty()) {
                        // For example, data ["A", "B"] stores "A" as the group name and refreshes
                        // both A and B.
                        activity.tableViewModel.setTableGroupName(list[0])
                        activity.tableViewModel.refreshTable(list)
                    } else {
                        // An empty list, missing data or non-list data all lead to a reload of
                        // every table.
                        activity.tableViewModel.reloadTable(400L)
                    }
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

// The fragment's collector of the same events (from TableListRefreshCollector.2.kt).
// 桌位列表刷新事件：有桌組資料時依第一個桌組重新載入，否則延遲重新載入桌位。
class TableListRefreshFragmentCollector(val scope: CoroutineScope, val fragment: TableFragment) : FlowCollector<Any?> {

    override suspend fun emit(event: Any?) {
        if (DebugFlags.isDebug()) {
            LogUtils.log("DEBUG.collected",
                "<-- collected ${if (event is EventModel) (event.event ?: "") else event.toString()} in ${LogUtils.stackTrace()}",
                disableFirebase = true
            )
        }
        try {
            // This local shadows the parameter; the catch block below still reads the original
            // parameter.
            val event = event as EventModel?
            when (event?.event) {
                "event_table_list_refresh" -> {
                    val data = event.data as? List<String>
                    if (data?.isNotEmpty() == true) {
                        fragment.tableViewModel.setTableGroupName(data[0])
                        fragment.tableViewModel.refreshTable(data)
                    } else {
                        // Same fallback as the activity version, with the 400 passed by name as
                        // interval.
                        fragment.tableViewModel.reloadTables(interval = 400)
                    }
                }
            }
        } catch (e: Exception) {
            LogUtils.log("Exception", mapOf("func" to "collectWithLifecycle",
                "exception" to e.javaClass.simpleName, "msg" to (e.message ?: "null"),
                "data1" to (event?.javaClass?.simpleName ?: "null"),
                "data2" to if (event is EventModel) event.event else event.toString(),
                "stackTrace" to LogUtils.stackTrace() ))
        }
    }
}

/** The fragment's collector under the name its callers use. */
fun TableListRefreshCollector(scope: CoroutineScope, fragment: TableFragment) = TableListRefreshFragmentCollector(scope, fragment)
