/*
 * Forwards call_waiter_update_record events to the fragment's fenveTixViewModel.updateRecord,
 * passing the event data as a string. Values that are not EventModel, null included, fail the
 * cast. They are logged, as is anything else that throws.
 */
package com.fensaren.module_table.ui.tableList

import app.log.LogUtils
import com.fensaren.module_common.model.EventModel
import debug.DebugFlags
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

// 收到 call_waiter_update_record 事件時，把事件資料交給叫號 ViewModel 更新紀錄
class WaiterUpdateCollector(val scope: CoroutineScope, val fragment: TableFragment) : FlowCollector<Any?> {

    override suspend fun emit(event: Any?) {
        if (DebugFlags.isDebug()) {
            LogUtils.log("DEBUG.collected",
                "<-- collected ${if (event is EventModel) (event.event ?: "") else event.toString()} in ${LogUtils.stackTrace()}",
                disableFirebase = true
            )
        }
        try {
            // This local shadows the parameter only inside try; the catch block still reads the
            // original Any? value.
            val event = event as EventModel
            // Any other event name falls through with no action and no log.
            when (event.event) {
                "call_waiter_update_record" -> {
                    fragment.fenveTixViewModel.updateRecord(event.data.toString())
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
