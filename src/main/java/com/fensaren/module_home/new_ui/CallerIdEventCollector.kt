/*
 * Loads order extras on the home view model when a collected EventModel carries the caller id
 * event; other events fall through the when without effect. Debug builds log each value first, by
 * event name, or by its text when it is not an EventModel.
 */
package com.fensaren.module_home.new_ui

import app.log.LogUtils
import com.fensaren.module_common.model.EventModel
import config.DebugFlags
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

class CallerIdEventCollector(
    private val fragment: HomeFragment,
    private val scope: CoroutineScope,
) : FlowCollector<Any> {
    override suspend fun emit(value: Any) {
        if (DebugFlags.isDebug()) {
            val name = if (value is EventModel) value.event ?: "" else value.toString()
            LogUtils.log("DEBUG.collected", "<-- collected $name in ${LogUtils.buildCallStack()}", debugOnly = true)
        }
        try {
            when ((value as EventModel).event) {
                "main_event_caller_id" -> {
                    fragment.homeViewModel.loadOrderExtras(
                    )
                }
            }
        } catch (e: Exception) {
            // The logged fields identify the failing value: data1 is its class name and data2 its
            // event, falling back to toString when the value is not an EventModel.
            LogUtils.log(
                "Exception", mapOf(
                    "func" to "collectWithLifecycle",
                    "exception" to e.javaClass.simpleName,
                    "msg" to (e.message ?: "null"),
                    "data1" to (value?.javaClass?.simpleName ?: "null"),
                    "data2" to ((value as? EventModel)?.event ?: value.toString()),
                    "stackTrace" to LogUtils.buildCallStack()
                )
            )
        }
    }
}
