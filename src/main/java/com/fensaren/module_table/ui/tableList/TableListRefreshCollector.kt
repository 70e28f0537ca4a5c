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

    /**
     * The group name is the first list entry. For ["A", "B"], the group is "A" and both names are
     * refreshed.
     */
    override suspend fun emit(value: Any?) {
        if (DebugFlags.isDebug()) {
            val evStr = if (value is EventModel) value.event.orEmpty() else value.toString()
            LogUtils.log("DEBUG.collected", "<-- collected $evStr in ${LogUtils.buildCallStack()}", debugOnly = true)
        }
        try {
            // The nullable cast lets null through; the when below then matches nothing.
            val event = value as EventModel?
            when (event?.event) {
                "event_table_list_refresh" -> {
                    // Only the List type is checked at runtime, not the element type. Non-list
                    // data becomes null.
                    val list = event?.data as? List<String>
                    if (!list.isNullOrEmpty()) {
                        activity.tableViewModel.setTableGroupName(list[0])
                        activity.tableViewModel.refreshTable(list)
                    } else {
                        // A missing or empty list falls back to a full reload with 400L.
                        activity.tableViewModel.reloadTable(400L)
                    }
                }
            }
        } catch (e: Exception) {
            // The exception is logged and not rethrown, so collection continues with the next
            // value.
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
