/*
 * Handles each value emitted by a flow for the home fragment. When debugging is enabled it logs
 * the value and a call stack first. It then casts the value to Boolean, and on true tells the
 * fragment's shift view model to jump to the shift page. Exceptions from that step are caught and
 * logged rather than rethrown.
 */
package com.fensaren.module_home.new_ui

import app.log.LogUtils
import com.fensaren.module_common.model.EventModel
import debug.DebugFlags
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

class HomeFragmentCollectEventInlined15Collector(
    val coroutineScope: CoroutineScope,
    val fragment: HomeFragment
) : FlowCollector<Any?> {

    override suspend fun emit(value: Any?) {
        if (!DebugFlags.isDebugEnabled()) {
        } else {
            val eventName = if (value is EventModel) value.event ?: "" else value.toString()
            LogUtils.log(
                "DEBUG.collected",
                "<-- collected $eventName in ${LogUtils.buildCallStack()}",
                immediate = true
            )
        }

        try {
            // Null or non-Boolean values throw here and are only logged; false is accepted and
            // ignored.
            val value2 = value as Boolean
            if (value2) {
                fragment.shiftViewModel.jumpToShiftPage()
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
