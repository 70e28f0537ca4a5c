/*
 * Picks EventModel values whose event is call_waiter_update_record and passes their data, as a
 * string, to fenveTixViewModel.updateRecord. Other event names are ignored without logging. Values
 * that are not an EventModel fail the cast and are logged as exceptions.
 */
package com.fensaren.module_home.new_ui

import com.fensaren.module_common.model.EventModel
import debug.DebugFlags
import app.log.LogUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

class WaiterUpdateCollector(private val fragment: HomeFragment,val scope: CoroutineScope): FlowCollector<Any>{
    override suspend fun emit(value: Any) {
        if (DebugFlags.isDebug()) {
            LogUtils.log("DEBUG.collected",
                "<-- collected ${if (value is EventModel) value.event ?: "" else value.toString()} in ${LogUtils.buildCallStack()}",
                debugOnly = true)
        }
        try {
            val eventModel = value as EventModel
            // The match is exact and case-sensitive: an event named "call_waiter_update_records"
            // does nothing.
            if (eventModel.event == "call_waiter_update_record") {
                fragment.fenveTixViewModel.updateRecord(eventModel.data.toString())
            }
        }catch (e: Exception){
            // Logging the failure here keeps one bad value from ending collection of the flow.
            LogUtils.log("Exception",
                mapOf(
                    "func" to "collectWithLifecycle",
                    "exception" to e.javaClass.simpleName,
                    "msg" to e.message.toString(),
                    "data1" to value.javaClass.simpleName,
                    "data2" to if (value is EventModel) value.event else value.toString(),
                    "stackTrace" to LogUtils.buildCallStack()
                )
            )
        }
    }
}
