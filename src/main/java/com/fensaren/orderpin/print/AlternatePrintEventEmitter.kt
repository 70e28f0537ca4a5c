/*
 * Handles each value collected from a flow by starting a save of a print record. In debug mode it
 * first logs the value's event name and the call stack. It then casts the value to
 * PrintSaveDataEvent and launches printWorkRecord on the IO dispatcher in the scope it was given.
 */
package com.fensaren.orderpin.print

import com.fensaren.module_common.model.EventModel
import debug.DebugFlags
import printevent.PrintSaveDataEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import app.log.LogUtils

class AlternatePrintEventEmitter(
    private val scope: CoroutineScope,
    private val model: AutoPrintViewModel
) : FlowCollector<Any?> {

    override suspend fun emit(value: Any?) {
        // An EventModel whose event is null is logged with an empty name. Any other value is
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
            // A null value also fails this cast.
            val event = value as PrintSaveDataEvent
            // launch returns at once, so emit does not wait for the record to be written and the
            // next value can be collected meanwhile. Failures inside printWorkRecord are raised in
            // that child coroutine, not in this try.
            scope.launch(Dispatchers.IO) { printWorkRecord(model, event) }
        } catch (e: Exception) {
            // data1 gives the runtime type of the value, or "null" when there is no value.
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
