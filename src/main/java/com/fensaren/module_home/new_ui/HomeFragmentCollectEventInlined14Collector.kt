/*
 * Handles each value emitted by a flow for the home fragment. When debugging is enabled it first
 * logs the collected value and a call stack. It then treats the value as a Boolean, and on true
 * asks the fragment's shift view model to refresh its shifts. Any exception from that step is
 * caught and logged instead of rethrown, so one bad value does not end the collection.
 */
package com.fensaren.module_home.new_ui

import app.log.LogUtils
import com.fensaren.module_common.model.EventModel
import com.fensaren.module_home.change_schedule.view_model.ShiftViewModel
import debug.DebugFlags
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

class HomeFragmentCollectEventInlined14Collector(
    val coroutineScope: CoroutineScope,
    val fragment: HomeFragment
) : FlowCollector<Any?> {

    override suspend fun emit(value: Any?) {
        if (!DebugFlags.isDebugEnabled()) {
        } else {
            // An EventModel whose event is null logs as an empty name; every other value, null
            // included, is logged through toString.
            val eventName = if (value is EventModel) value.event ?: "" else value.toString()
            LogUtils.log(
                "DEBUG.collected",
                "<-- collected $eventName in ${LogUtils.buildCallStack()}",
                immediate = true
            )
        }

        try {
            // A null or non-Boolean value makes this cast throw into the catch below; false passes
            // the cast and does nothing.
            val value2 = value as Boolean
            if (value2) {
                val model: ShiftViewModel = fragment.shiftViewModel
                model.refreshShifts(true)
            }
        } catch (e: Exception) {
            val stackTraceStr = LogUtils.buildCallStack()
            LogUtils.log(
                "Exception",
                mapOf(
                    "func" to "collectWithLifecycle",
                    "exception" to e.javaClass.simpleName,
                    "msg" to (e.message ?: "null"),
                    "data1" to (value?.javaClass?.simpleName ?: "null"),
                    "data2" to (if (value is EventModel) value.event else value.toString()),
                    "stackTrace" to stackTraceStr
                )
            )
        }
    }
}
