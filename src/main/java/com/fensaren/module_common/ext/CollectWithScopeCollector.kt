/*
 * Runs the block on the given scope for each emitted value, with no debug logging beforehand. If
 * the block throws an exception, the exception is caught and logged with its class and message,
 * the value's class and a call stack. It is not rethrown, so emit returns normally and collection
 * continues with the next value.
 */
package com.fensaren.module_common.ext

import app.log.LogUtils
import com.fensaren.module_common.model.EventModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

internal class CollectWithScopeCollector(
    private val block: suspend CoroutineScope.(Any) -> Unit,
    private val scope: CoroutineScope
) : FlowCollector<Any> {
    override suspend fun emit(value: Any) {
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
