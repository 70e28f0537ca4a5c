package com.fensaren.module_table.ui.tableList

import androidx.lifecycle.viewModelScope
import app.log.LogUtils
import com.fensaren.module_common.model.EventModel
import debug.DebugFlags
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

// 處理主流程事件：恢復資料、重新整理店家設定，以及更新來電顯示設定。
class MainEventCollector(val scope: CoroutineScope, val fragment: TableFragment) : FlowCollector<Any?> {

    override suspend fun emit(event: Any?) {
        if (DebugFlags.isDebug()) {
            LogUtils.log("DEBUG.collected",
                "<-- collected ${if (event is EventModel) (event.event ?: "") else event.toString()} in ${LogUtils.stackTrace()}",
                disableFirebase = true
            )
        }
        try {
            // Null or non-EventModel values fail this cast and are only logged.
            val event = event as EventModel
            when (event.event) {
                "main_event_resume_data" -> {
                    // A pending group name, set by the list-refresh event, refreshes only that
                    // group. Clearing it afterwards makes the next resume reload all tables.
                    if (fragment.tableViewModel.getTableGroupName().length > 0) {
                        val pos = listOf(fragment.tableViewModel.getTableGroupName())
                        fragment.tableViewModel.refreshTable(pos)
                        fragment.tableViewModel.setTableGroupName("")
                    } else {
                        fragment.tableViewModel.reloadTables()
                    }
                    // Settings are refreshed after either branch.
                    fragment.tableViewModel.refreshSetting()
                }
                "main_event_refresh_shop" -> {
                    // A shop refresh drops the pending group and search before settings reload.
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
            LogUtils.log("Exception", mapOf("func" to "collectWithLifecycle",
                "exception" to e.javaClass.simpleName, "msg" to (e.message ?: "null"),
                "data1" to (event?.javaClass?.simpleName ?: "null"),
                "data2" to if (event is EventModel) event.event else event.toString(),
                "stackTrace" to LogUtils.stackTrace() ))
        }
    }
}
