/*
 * Handles each value collected from a flow by starting a print submission. In debug mode it first
 * logs the value's event name and the call stack. It then casts the value to PrintRetryEvent and
 * launches printWorkSubmit on the IO dispatcher in the scope it was given.
 */
package com.fensaren.orderpin.print

import com.fensaren.module_common.model.EventModel
import debug.DebugFlags
import printevent.PrintRetryEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import app.log.LogUtils

class PrintEventEmitter(
    private val scope: CoroutineScope,
    private val model: AutoPrintViewModel
) : FlowCollector<Any?> {

    override suspend fun emit(value: Any?) {
        // An EventModel whose event is null is logged with an empty name, and other values are
        // logged through toString.
        if (DebugFlags.isDebug()) {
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
            // A null value fails this cast too and is handled by the catch below.
            val event = value as PrintRetryEvent
            // emit returns without waiting for printWorkSubmit, so several submissions can run at
            // the same time. Failures inside printWorkSubmit are raised in that child coroutine,
            // not in this try.
            scope.launch(Dispatchers.IO) { printWorkSubmit(model, event) }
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
