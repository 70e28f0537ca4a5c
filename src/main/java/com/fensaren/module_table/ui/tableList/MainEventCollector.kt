package com.fensaren.module_table.ui.tableList

import debug.DebugFlags
import app.log.LogUtils
import com.fensaren.module_common.model.EventModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

/**
 * Reacts to three main event names by refreshing, resetting or updating the table view model;
 * other names are ignored.
 */
internal class MainEventCollector(
    private val scope: CoroutineScope,
    private val activity: TableActivity,
) : FlowCollector<Any?> {

    override suspend fun emit(value: Any?) {
        if (DebugFlags.isDebug()) {
            // A null event name logs as an empty string rather than "null".
            val evStr = if (value is EventModel) value.event.orEmpty() else value.toString()
            LogUtils.log("DEBUG.collected", "<-- collected $evStr in ${LogUtils.buildCallStack()}", debugOnly = true)
        }
        try {
            // A null or non-EventModel value fails this cast and ends up in the catch below.
            val ev = value as EventModel
            // The checks are separate ifs, but the names differ, so at most one runs per event.
            if (ev.event == "main_event_resume_data") {
                // A non-empty search refreshes with only that term and clears the group name;
                // otherwise the whole table reloads.
                if (activity.tableViewModel.currentSearch().isNotEmpty()) {
                    activity.tableViewModel.refreshTable(listOf(activity.tableViewModel.currentSearch()))
                    activity.tableViewModel.setTableGroupName("")
                } else {
                    activity.tableViewModel.reloadTable()
                }
            }
            if (ev.event == "main_event_refresh_shop") {
                activity.tableViewModel.setTableGroupName("")
                activity.tableViewModel.resetSearch()
            }
            if (ev.event == "main_event_caller_id") {
                activity.tableViewModel.updateCallerIDSetting()
            }
        } catch (e: Exception) {
            // The exception is logged and not rethrown, so one bad value does not end the collect
            // loop.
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
