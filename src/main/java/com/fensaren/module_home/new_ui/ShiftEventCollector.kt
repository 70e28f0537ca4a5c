/*
 * Handles each value from an event flow on the home screen. When debug flags are on, it first logs
 * the event name, or the value's text, with a call stack. It then binds the fragment's shift view
 * model to its home view model, but only for an EventModel whose event is main_event_shift.
 */
package com.fensaren.module_home.new_ui

import app.log.LogUtils
import com.fensaren.module_common.model.EventModel
import debug.DebugFlags
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

class ShiftEventCollector(private val owner: CoroutineScope, private val fragment: HomeFragment) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        val __debugSkipLog = DebugFlags.isDebug()
        if (__debugSkipLog) {
            val __ev = if (value is EventModel) (value.event ?: "") else value.toString()
            LogUtils.log(
                "DEBUG.collected",
                "<-- collected ${__ev} in ${LogUtils.buildCallStack()}",
                debugOnly = true,
            )
        }
        try {
            // A null event makes the comparison not true, so nothing is bound.
            if ((value as EventModel).event?.equals("main_event_shift") == true) {
                fragment.homeViewModel.bindShiftViewModel(fragment.shiftViewModel)
            }
        } catch (e: Exception) {
            // A value that is not an EventModel fails the cast and ends up here, so it is logged
            // and collection keeps going.
            LogUtils.log(
                "Exception", mapOf(
                    "func" to "collectWithLifecycle",
                    "exception" to e.javaClass.getSimpleName(),
                    "msg" to (e.message ?: "null"),
                    "data1" to (value?.javaClass?.getSimpleName() ?: "null"),
                    "data2" to (if (value is EventModel) value.event else value.toString()),
                    "stackTrace" to LogUtils.buildCallStack()
                )
            )
        }
    }
}
