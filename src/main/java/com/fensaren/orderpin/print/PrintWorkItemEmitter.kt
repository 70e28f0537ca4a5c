/*
 * Handles each value collected from a flow by starting printing through printerUser. In debug mode
 * it first logs the value's event name and the call stack. It then casts the value to
 * PrintTaskEvent and launches printerUser in the scope it was given.
 */
package com.fensaren.orderpin.print

import com.fensaren.module_common.model.EventModel
import debug.DebugFlags
import printevent.PrintTaskEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import app.log.LogUtils

class PrintWorkItemEmitter(
    private val scope: CoroutineScope,
    private val model: AutoPrintViewModel
) : FlowCollector<Any?> {

    override suspend fun emit(value: Any?) {
        if (DebugFlags.isDebug()) {
            // An EventModel whose event is null is logged with an empty name.
            val eventName = when (value) {
                is EventModel -> value.event ?: ""
                else -> value.toString()
            }
            LogUtils.log(
                "DEBUG.collected",
                "<-- collected $eventName in ${LogUtils.buildCallStack()}",
                isPrint = true
            )
        }
        // A value of the wrong type is logged instead of thrown.
        try {
            // A null value also fails this cast and goes to the catch.
            val event = value as PrintTaskEvent
            // Unlike the other emitters, this one runs on Dispatchers.Default rather than IO. emit
            // returns without waiting, so tasks can overlap.
            scope.launch(Dispatchers.Default) { printerUser(event, model) }
        } catch (e: Exception) {
            LogUtils.log(
                "Exception",
                mapOf(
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
