/*
 * Reloads shop data on the home view model whenever a collected EventModel carries the attendance
 * event, and ignores every other event. In debug builds each value is logged first, with its event
 * name and call stack.
 */
package com.fensaren.module_home.new_ui

import app.log.LogUtils
import com.fensaren.module_common.model.EventModel
import config.DebugFlags
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

class AttendanceEventCollector(
    private val fragment: HomeFragment,
    private val scope: CoroutineScope,
) : FlowCollector<Any> {
    override suspend fun emit(value: Any) {
        if (DebugFlags.isDebug()) {
            val name = if (value is EventModel) value.event ?: "" else value.toString()
            LogUtils.log("DEBUG.collected", "<-- collected $name in ${LogUtils.buildCallStack()}", debugOnly = true)
        }
        // The cast sits inside the try, so a value that is not an EventModel throws
        // ClassCastException, which is logged and swallowed so the flow keeps collecting.
        try {
            when ((value as EventModel).event) {
                "main_event_attendance" -> {
                    fragment.homeViewModel.reloadShopData(
                    )
                }
            }
        } catch (e: Exception) {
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
