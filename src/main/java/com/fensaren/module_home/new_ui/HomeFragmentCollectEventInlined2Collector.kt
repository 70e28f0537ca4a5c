/*
 * Forwards Boolean values emitted by a flow to the fragment's home view model. When debugging is
 * enabled it logs each value and a call stack first. Any exception from the cast or from
 * onValueChanged is caught and logged with the value's type and text, and is not rethrown.
 */
package com.fensaren.module_home.new_ui

import app.log.LogUtils
import com.fensaren.module_common.model.EventModel
import debug.DebugFlags
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

class HomeFragmentCollectEventInlined2Collector(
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
            // Unlike a true-only check, both true and false are passed on; null or non-Boolean
            // values throw and go to the catch.
            val value2 = value as Boolean
            fragment.homeViewModel.onValueChanged(value2)
        } catch (e: Exception) {
            // The stack is captured inside the catch, so it shows where the failure was handled.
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
