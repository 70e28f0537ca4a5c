package com.fensaren.module_table.ui.tableList

import app.log.LogUtils
import com.fensaren.module_common.model.EventModel
import debug.DebugFlags
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

// 桌位列表刷新事件：有桌組資料時依第一個桌組重新載入，否則延遲重新載入桌位。
class TableListRefreshCollector(val scope: CoroutineScope, val fragment: TableFragment) : FlowCollector<Any?> {

    override suspend fun emit(event: Any?) {
        if (DebugFlags.isDebug()) {
            LogUtils.log("DEBUG.collected",
                "<-- collected ${if (event is EventModel) (event.event ?: "") else event.toString()} in ${LogUtils.stackTrace()}",
                disableFirebase = true
            )
        }
        try {
            // Unlike the other collectors, null is accepted here and simply matches no event.
            val event = event as EventModel?
            when (event?.event) {
                "event_table_list_refresh" -> {
                    // `as?` checks only that the value is a List; element types are erased and not
                    // checked.
                    val data = event.data as? List<String>
                    // The first name is stored as the pending group, so a later resume refreshes
                    // that group again. Null or empty data reloads every table with interval 400.
                    if (data?.isNotEmpty() == true) {
                        fragment.tableViewModel.setTableGroupName(data[0])
                        fragment.tableViewModel.refreshTable(data)
                    } else {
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
