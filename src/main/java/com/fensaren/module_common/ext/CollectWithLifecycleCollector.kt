/*
 * Handles each value a flow emits. When debug flags are on, it first logs the value and the
 * collecting call stack, naming an EventModel by its event. It then runs the block on the given
 * scope. If the block throws an exception, the exception is logged with the value's class and a
 * call stack and is not rethrown. Because emit then returns normally, the flow goes on to its next
 * value.
 */
package com.fensaren.module_common.ext

import app.log.LogUtils
import com.fensaren.module_common.model.EventModel
import debug.DebugFlags
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

internal class CollectWithLifecycleCollector(
    private val block: suspend CoroutineScope.(Any) -> Unit,
    private val scope: CoroutineScope
) : FlowCollector<Any> {
    override suspend fun emit(value: Any) {
        if (DebugFlags.isEnabled()) {
            // A null event is logged as an empty name.
            val eventName = when (value) {
                is EventModel -> value.event ?: ""
                else -> value.toString()
            }
            LogUtils.log("DEBUG.collected", "<-- collected $eventName in ${LogUtils.buildCallStack()}", isDebug = true)
        }
        try {
            scope.block(value)
        } catch (e: Exception) {
            LogUtils.log("Exception", mapOf(
                "func" to "collectWithLifecycle",
                "exception" to e::class.java.simpleName,
                "msg" to (e.message ?: "null"),
                "data1" to (value::class.java.simpleName ?: "null"),
                "data2" to (when (value) { is EventModel -> value.event; else -> value.toString()}),
                "stackTrace" to LogUtils.buildCallStack()
            ))
        }
    }
}
