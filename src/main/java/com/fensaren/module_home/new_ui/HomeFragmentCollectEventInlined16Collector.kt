/*
 * Routes EventModel values emitted by a flow to navigation actions. When debugging is enabled it
 * logs each value and a call stack first. It then reads the model's event string and either sends
 * the fragment's shift view model to the shift page or opens the order record through the shared
 * order navigator. Exceptions raised while casting or navigating are caught and logged with the
 * value's type and text, and are not rethrown.
 */
package com.fensaren.module_home.new_ui

import app.log.LogUtils
import app.order.route.OrderNavigator
import com.fensaren.module_common.model.EventModel
import debug.DebugFlags
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

class HomeFragmentCollectEventInlined16Collector(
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
            // A null value returns here without any further logging; a value of any other type
            // makes this cast throw and is logged in the catch.
            val value2 = value as EventModel?
            if (value2 == null) {
                return
            }
            // Only these two exact strings trigger an action; any other event, including a null
            // one, matches no branch and is ignored.
            when (value2.event) {
                "event_jump_shift_page" -> {
                    fragment.shiftViewModel.jumpToShiftPage()
                }
                "event_jump_in_store_orders" -> {
                    OrderNavigator.instance.openOrderRecord()
                }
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
