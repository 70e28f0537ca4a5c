/*
 * For each emitted value, it refreshes the fragment's fenveTixViewModel data and then its state.
 * First it casts the value so that only a String or null gets through. Failures are logged, not
 * rethrown.
 */
package com.fensaren.module_table.ui.tableList

import app.log.LogUtils
import com.fensaren.module_common.model.EventModel
import debug.DebugFlags
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

// 收到字串事件時，重新載入叫號資料。
class TableStatusCollector(val scope: CoroutineScope, val fragment: TableFragment) : FlowCollector<Any?> {

    override suspend fun emit(event: Any?) {
        if (DebugFlags.isDebug()) {
            LogUtils.log("DEBUG.collected",
                "<-- collected ${if (event is EventModel) (event.event ?: "") else event.toString()} in ${LogUtils.stackTrace()}",
                disableFirebase = true
            )
        }
        try {
            // The result is not read; a non-null value of any other type throws ClassCastException
            // here, so neither refresh runs for it.
            val isSelfSend = event as String?
            fragment.fenveTixViewModel.refreshData()
            fragment.fenveTixViewModel.refreshState()
        } catch (e: Exception) {
            // Catching here keeps emit from throwing, so the surrounding collect goes on to the
            // next value.
            LogUtils.log("Exception", mapOf("func" to "collectWithLifecycle",
                "exception" to e.javaClass.simpleName, "msg" to (e.message ?: "null"),
                "data1" to (event?.javaClass?.simpleName ?: "null"),
                "data2" to if (event is EventModel) event.event else event.toString(),
                "stackTrace" to LogUtils.stackTrace() ))
        }
    }
}
