/*
 * Resets the filter UI on the activity's main view model whenever a String arrives on the flow,
 * whatever its content. Each value is debug-logged first. Values of other types fail the cast and
 * are logged as exceptions.
 */
package com.fensaren.orderpin.main.ui

import com.fensaren.module_common.model.EventModel
import app.debug.DebugFlags
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import app.log.LogUtils

/**
 * Collection emitter for [collectFilterReset]
 */
class FilterResetEmitter(
    val scope: CoroutineScope,
    val activity: MainActivity
) : FlowCollector<Any> {
    override suspend fun emit(value: Any) {
        if (DebugFlags.isDebug()) {
            // EventModel values log their event, other values their toString.
            val text = if (value is EventModel) value.event ?: "" else value.toString()
            LogUtils.log(
                "DEBUG.collected",
                "<-- collected $text in ${LogUtils.buildCallStack()}",
                isMessageEnabled = true
            )
        }
        try {
            (value as String)
            // Turns the filter off before collapsing it; if setFilterOn throws, the exception is
            // logged and setFilterExpanded is skipped.
            activity.mainViewModel.setFilterOn(false)
            activity.mainViewModel.setFilterExpanded(false)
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
