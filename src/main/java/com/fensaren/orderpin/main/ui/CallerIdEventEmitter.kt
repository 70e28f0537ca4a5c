/*
 * Reacts to caller-ID events from a flow by asking the activity to update its caller-ID service.
 * Values are debug-logged first. Only an EventModel whose event equals "main_event_caller_id"
 * triggers the update, and other events are ignored. Values that are not EventModel fail the cast
 * and are logged rather than rethrown.
 */
package com.fensaren.orderpin.main.ui

import com.fensaren.module_common.model.EventModel
import app.debug.DebugFlags
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import app.log.LogUtils

/**
 * Collection emitter for [collectCallerIdEvent]
 */
class CallerIdEventEmitter(
    val scope: CoroutineScope,
    val activity: MainActivity
) : FlowCollector<Any> {
    override suspend fun emit(value: Any) {
        if (DebugFlags.isDebug()) {
            val text = if (value is EventModel) value.event ?: "" else value.toString()
            LogUtils.log(
                "DEBUG.collected",
                "<-- collected $text in ${LogUtils.buildCallStack()}",
                isMessageEnabled = true
            )
        }
        // Exceptions from the cast and from updateCallerIdService are both caught here, so one bad
        // value does not end the collection.
        try {
            (value as EventModel).let {
                if (it.event == "main_event_caller_id") {
                    activity.updateCallerIdService()
                }
            }
        } catch (e: Exception) {
            LogUtils.log(
                "Exception",
                mapOf(
                    "func" to "collectWithLifecycle",
                    "exception" to e.javaClass.simpleName,
                    "msg" to (e.message ?: "null"),
                    "data1" to (value?.javaClass?.simpleName ?: "null"),
                    "data2" to (if (value is EventModel) value.event else value.toString()),
                    "stackTrace" to LogUtils.buildCallStack(),
                )
            )
        }
    }
}
