/*
 * Handles each String value by calling fetchRecords and then notifyRefresh on fenveTixViewModel;
 * the string's content is never read. Debug builds log the value first, and any exception is
 * logged instead of escaping, so collection goes on.
 */
package com.fensaren.module_home.new_ui

import com.fensaren.module_common.model.EventModel
import debug.DebugFlags
import app.log.LogUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

class EventRefreshCollector(private val fragment: HomeFragment,val scope: CoroutineScope): FlowCollector<Any>{
    override suspend fun emit(value: Any) {
        if (DebugFlags.isDebug()) {
            LogUtils.log("DEBUG.collected",
                "<-- collected ${if (value is EventModel) value.event ?: "" else value.toString()} in ${LogUtils.buildCallStack()}",
                debugOnly = true)
        }
        try {
            // A value that is not a String fails this cast with ClassCastException, so neither
            // fetchRecords nor notifyRefresh runs for it.
            val event = value as String
            fragment.fenveTixViewModel.fetchRecords()
            // notifyRefresh is called only after fetchRecords returns without throwing.
            fragment.fenveTixViewModel.notifyRefresh()
        }catch (e: Exception){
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
