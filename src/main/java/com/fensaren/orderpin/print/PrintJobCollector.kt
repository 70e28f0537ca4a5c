/*
 * Receives each flow value, logs it when debug flags are on, casts it to PrintTaskEvent and starts
 * printWorkDelay for it in a new IO coroutine on the given scope, so collection does not wait for
 * printing. A value of another type fails the cast and is logged rather than ending collection.
 */
package com.fensaren.orderpin.print

import app.log.LogUtils
import com.fensaren.module_common.model.EventModel
import debug.DebugFlags
import printevent.PrintTaskEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

class PrintJobCollector(private val scope: CoroutineScope,
                        private val viewModel: AutoPrintViewModel
): FlowCollector<Any> {
    override suspend fun emit(value: Any) {
        if (DebugFlags.isEnabled())
            LogUtils.log(
                "DEBUG.collected",
                "<-- collected ${if (value is EventModel) (value.event ?: "") else value.toString()} in ${
                    LogUtils.buildCallStack()
                }",
                debugOnly = true
            )
        try {
            // For any value that is not a PrintTaskEvent, this cast throws ClassCastException,
            // which the catch below logs.
            val printJob = value as PrintTaskEvent
            //启动一个新的协程来处理这个项目
            scope.launch(Dispatchers.IO) {
                // Exceptions thrown inside this launched coroutine are not caught by the
                // surrounding try.
                printWorkDelay(printJob, viewModel)
            }
        } catch (e: Exception) {
            LogUtils.log(
                "Exception",
                mapOf(
                    "func" to "collectWithLifecycle",
                    "exception" to e.javaClass.simpleName,
                    "msg" to (e.message ?: "null"),
                    "data1" to (value?.javaClass?.simpleName ?: "null"),
                    "data2" to (if (value is EventModel) (value as EventModel).event else value.toString()),
                    "stackTrace" to LogUtils.buildCallStack(),
                )
            )
        }
    }
}
