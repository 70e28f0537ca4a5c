/*
 * Routes main-flow events to the table view model: a resume event reloads data, refresh-shop
 * clears the group name and the search, and caller-id updates that setting. MainEventCollector
 * serves TableActivity and MainEventFragmentCollector serves TableFragment. Both match on the name
 * of an EventModel and log any failure, including a value of another type, without ending
 * collection. The table group name kept in the view model is shared state: when it is set, a
 * resume event refreshes only that group and then clears it. The fragment version also refreshes
 * settings after resume and refresh-shop events.
 */
package com.fensaren.module_table.ui.tableList

import debug.DebugFlags
import app.log.LogUtils
import com.fensaren.module_common.model.EventModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch

internal class MainEventCollector(
    private val scope: CoroutineScope,
    private val activity: TableActivity,
) : FlowCollector<Any?> {

    override suspend fun emit(value: Any?) {
        if (DebugFlags.isDebug()) {
            val evStr = if (value is EventModel) value.event.orEmpty() else value.toString()
            LogUtils.log("DEBUG.collected", "<-- collected $evStr in ${LogUtils.buildCallStack()}", debugOnly = true)
        }
        try {
            // A null or non-EventModel value throws here, so none of the event checks below run
            // and the catch block logs it.
            val ev = value as EventModel
            if (ev.event == "main_event_resume_data") {
                // A pending group name refreshes only that group and is then cleared;
                // otherwise the whole table reloads.
                if (activity.tableViewModel.getTableGroupName().isNotEmpty()) {
                    activity.tableViewModel.refreshTable(listOf(activity.tableViewModel.getTableGroupName()))
                    activity.tableViewModel.setTableGroupName("")
                } else {
                    activity.tableViewModel.reloadTable()
                }
            }
            // Clearing the group name here means the next resume event reloads the whole table
            // instead of one group.
            if (ev.event == "main_event_refresh_shop") {
                activity.tableViewModel.setTableGroupName("")
                activity.tableViewModel.resetSearch()
            }
            if (ev.event == "main_event_caller_id") {
                activity.tableViewModel.updateCallerIDSetting()
            }
        } catch (e: Exception) {
            // Logs the value's class name and event name instead of rethrowing, so later events
            // are still delivered.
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

// The fragment's collector of the same events (from MainEventCollector.2.kt).
// 處理主流程事件：恢復資料、重新整理店家設定，以及更新來電顯示設定。
class MainEventFragmentCollector(val scope: CoroutineScope, val fragment: TableFragment) : FlowCollector<Any?> {

    /**
     * Same debug trace as the activity version, but it passes disableFirebase instead of
     * debugOnly.
     */
    override suspend fun emit(event: Any?) {
        if (DebugFlags.isDebug()) {
            LogUtils.log("DEBUG.collected",
                "<-- collected ${if (event is EventModel) (event.event ?: "") else event.toString()} in ${LogUtils.stackTrace()}",
                disableFirebase = true
            )
        }
        try {
            // This local shadows the parameter; a null or non-EventModel value throws, and the
            // catch block still reads the original parameter.
            val event = event as EventModel
            // Event names with no matching branch are ignored.
            when (event.event) {
                "main_event_resume_data" -> {
                    if (fragment.tableViewModel.getTableGroupName().length > 0) {
                        val pos = listOf(fragment.tableViewModel.getTableGroupName())
                        fragment.tableViewModel.refreshTable(pos)
                        fragment.tableViewModel.setTableGroupName("")
                    } else {
                        fragment.tableViewModel.reloadTables()
                    }
                    // Unlike the activity collector, settings are refreshed after either path of
                    // the resume handling.
                    fragment.tableViewModel.refreshSetting()
                }
                "main_event_refresh_shop" -> {
                    fragment.tableViewModel.setTableGroupName("")
                    fragment.tableViewModel.resetSearch()
                    fragment.tableViewModel.refreshSetting()
                    if (!fragment.tableViewModel.isTableLayoutFeature()) {
                        fragment.tableViewModel.setTableLayoutFeature(false)
                        fragment.tableViewModel.viewModelScope.launch {
                        }
                    }
                }
                "main_event_caller_id" -> {
                    fragment.tableViewModel.updateCallerIDSetting()
                }
            }
        } catch (e: Exception) {
            // For a null value, javaClass is never reached, so data1 is logged as "null".
            LogUtils.log("Exception", mapOf("func" to "collectWithLifecycle",
                "exception" to e.javaClass.simpleName, "msg" to (e.message ?: "null"),
                "data1" to (event?.javaClass?.simpleName ?: "null"),
                "data2" to if (event is EventModel) event.event else event.toString(),
                "stackTrace" to LogUtils.stackTrace() ))
        }
    }
}

/** The fragment's collector under the name its callers use. */
fun MainEventCollector(scope: CoroutineScope, fragment: TableFragment) = MainEventFragmentCollector(scope, fragment)
