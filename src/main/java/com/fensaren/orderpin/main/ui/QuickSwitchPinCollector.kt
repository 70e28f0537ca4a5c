/*
 * Watches a flow of events and, when the quick PIN switch login reports success, sets the main
 * view model's success flag to true. Every value is traced when debug logging is on, and every
 * other event name is ignored. Failures are logged instead of rethrown, so collection continues.
 */
package com.fensaren.orderpin.main.ui

import com.fensaren.orderpin.main.ui.AnyEventModel as EventModel
import debug.DebugFlags
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import app.log.LogUtils

class QuickSwitchPinCollector(
    val scope: CoroutineScope,
    val activity: MainActivity,
) : FlowCollector<Any?> {
    override suspend fun emit(data1: Any?) {
        // Trace every collected event while debug logging is enabled
        if (DebugFlags.isEnabled()) {
            val data2 = if (data1 is EventModel<*>) (data1.event ?: "") else data1.toString()
            LogUtils.log("DEBUG.collected", "<-- collected ${data2} in ${LogUtils.buildCallStack()}", debug = true)
        }

        try {
            // A non-event value or null makes this cast throw, and the catch below logs it.
            val data2 = (data1 as EventModel<*>).event
            when (data2) {
                "quickly_switch_pin_login_event_success" -> {
                    // Only the true state is set here; nothing in this collector resets the flag.
                    activity.mainViewModel.setQuickSwitchPinLoginSuccess(true)
                }

                else -> Unit
            }
        } catch (e: Exception) {
            // The log records the exception type, its message, the value's class and its event
            // name.
            LogUtils.log(
                "Exception", mapOf(
                    "func" to "collectWithLifecycle",
                    "exception" to e.javaClass.simpleName,
                    "msg" to (e.message ?: "null"),
                    "data1" to (data1?.let { it::class.java.simpleName } ?: "null"),
                    "data2" to (if (data1 is EventModel<*>) data1.event else data1.toString()),
                    "stackTrace" to LogUtils.buildCallStack()
                )
            )
        }
    }
}
