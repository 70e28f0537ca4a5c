/*
 * Handles each value collected from a flow by starting a label print. In debug mode it first logs
 * the value's event name and the call stack. It then casts the value to PrintWorkListEntity and
 * launches labelPrint on the IO dispatcher in the scope it was given.
 */
package com.fensaren.orderpin.print

import com.fensaren.export_db.entity.PrintWorkListEntity
import com.fensaren.module_common.model.EventModel
import debug.DebugFlags
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import app.log.LogUtils

class PrintWorkEntityEmitter(
    private val scope: CoroutineScope,
    private val model: AutoPrintViewModel
) : FlowCollector<Any?> {

    override suspend fun emit(value: Any?) {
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
            // A null value fails this cast as well and is handled by the catch below.
            val entity = value as PrintWorkListEntity
            // labelPrint takes the entity first and the model second, the reverse of this class's
            // constructor order. The launch does not wait for printing to finish.
            scope.launch(Dispatchers.IO) { labelPrint(entity, model) }
        } catch (e: Exception) {
            // A PrintWorkListEntity that is not an EventModel is logged with its toString in
            // data2.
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
