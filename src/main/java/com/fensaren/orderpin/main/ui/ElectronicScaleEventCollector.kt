/*
 * Routes electronic scale events from a flow to the activity's electronicScaleViewModel, choosing
 * the call by the EventModel's event name. The checks are separate ifs, so an event that matches
 * none of them does nothing. Any exception, including a failed cast of a value that is not an
 * EventModel, is logged rather than ending the collection.
 */
package com.fensaren.orderpin.main.ui

import com.fensaren.module_common.model.EventModel
import debug.DebugFlags
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import app.log.LogUtils
import util.orFalse

class ElectronicScaleEventCollector(
    val scope: CoroutineScope,
    val activity: MainActivity,
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        if (DebugFlags.isDebug()) { LogUtils.log("DEBUG.collected", "<-- collected ${when (value) { is EventModel -> value.event ?: ""; else -> value.toString() }} in ${LogUtils.buildCallStack()}", debugOnly = true) }
        try {
            val v = value as EventModel
            if (v.event == "event_drarador") {
                // Data that is not a Boolean, or is null, is passed as false.
                activity.electronicScaleViewModel.handleConnect(activity, (v.data as? Boolean).orFalse())
            }
            // Enable events whose data is not a Boolean are skipped rather than defaulted.
            if (v.event == "event_drarador_enable" && v.data is Boolean) {
                activity.electronicScaleViewModel.setupElectronicScaleEnable(v.data as Boolean)
            }
            if (v.event == "event_drarador_tare") {
                activity.electronicScaleViewModel.stopDevice(activity)
            }
            if (v.event == "event_drarador_zero") {
                activity.electronicScaleViewModel.startDevice(activity)
            }
        } catch (e: Exception) {
            LogUtils.log("Exception", mapOf("func" to "collectWithLifecycle", "exception" to e.javaClass.simpleName, "msg" to e.message.toString(), "data1" to value?.javaClass?.simpleName.toString(), "data2" to when (value) { is EventModel -> value.event; else -> value.toString() }, "stackTrace" to LogUtils.buildCallStack()))
        }
    }
}
