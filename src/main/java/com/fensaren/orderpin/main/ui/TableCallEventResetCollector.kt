/*
 * Resets both the table-event-handled and call-event-handled flags of the main view model to false
 * for each String the flow emits, whatever its content. Any other value leaves both flags alone
 * and is logged as an exception rather than ending collection. In debug builds each value is
 * logged first.
 */
package com.fensaren.orderpin.main.ui

import com.fensaren.module_common.model.EventModel
import app.log.LogUtils
import debug.DebugFlags
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

class TableCallEventResetCollector(
    val scope: CoroutineScope,
    val activity: MainActivity

) : FlowCollector<Any> {

    override suspend fun emit(value: Any) {
        if (DebugFlags.isDebug()) {
            // An EventModel whose event is null logs as an empty string.
            val event = if (value is EventModel) value.event ?: "" else value.toString()
            LogUtils.log(
                "DEBUG.collected",
                "<-- collected $event in ${LogUtils.buildCallStack()}",
                isDebug = true
            )
        }
        try {
            // a value that is not a String throws here and is logged below
            value as String
            activity.mainViewModel.setTableEventHandled(false)
            // If the table reset throws, this line is skipped and the failure is logged below.
            activity.mainViewModel.setCallEventHandled(false)
        } catch (e: Exception) {
            LogUtils.log(
                "Exception", mapOf(
                    "func" to "collectWithLifecycle",
                    "exception" to e.javaClass.simpleName,
                    "msg" to (e.message ?: "null"),
                    "data1" to (value?.javaClass?.simpleName ?: "null"),
                    "data2" to (if (value is EventModel) value.event else value.toString()),
                    "stackTrace" to LogUtils.buildCallStack()
                )
            )
        }
    }

}
