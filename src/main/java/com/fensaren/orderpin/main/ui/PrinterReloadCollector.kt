/*
 * Asks the main view model to reload printers whenever a String or null value arrives. When
 * DebugFlags.isDebug() is true, it first logs the value.
 */
package com.fensaren.orderpin.main.ui

import com.fensaren.module_common.model.EventModel
import debug.DebugFlags
import kotlinx.coroutines.flow.FlowCollector
import app.log.LogUtils

internal class PrinterReloadCollector (
    private val activity: MainActivity
) : FlowCollector<Any?> {
    
    override suspend fun emit(value: Any?) {
        if (DebugFlags.isDebug()) {
            val eventLabel = if (value is EventModel) value.event ?: "" else value.toString()
            LogUtils.log("DEBUG.collected", "<-- collected $eventLabel in ${LogUtils.buildCallStack()}", isAppDebug = true)
        }
        try {
            // This line is only a type check. A value of another type throws ClassCastException,
            // so reloadPrinters is skipped and the error is logged.
            value as String?
            activity.mainViewModel.reloadPrinters()
        } catch (e: Exception) {
            // data1 holds the value's class name, or "null". data2 holds the event for an
            // EventModel, or toString for anything else.
            LogUtils.log(
                "Exception",
                mapOf(
                    "func" to "collectWithLifecycle",
                    "exception" to e::class.java.simpleName,
                    "msg" to (e.message ?: "null"),
                    "data1" to (value?.let { it::class.java.simpleName } ?: "null"),
                    "data2" to (if (value is EventModel) value.event else value.toString()),
                    "stackTrace" to LogUtils.buildCallStack()
                )
            )
        }
    }
}
