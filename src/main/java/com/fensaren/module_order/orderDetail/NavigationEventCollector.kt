package com.fensaren.module_order.orderDetail

import debug.DebugFlags
import app.log.LogUtils
import tables.TablesProvider
import com.fensaren.module_common.model.EventModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

/**
 * FlowCollector for NavigationEvent.
 *
 * When navigation event is emitted:
 * 1. Clears cancel reason from ViewModel
 * 2. Hands the activity to TablesProvider with action 2
 */
class NavigationEventCollector(
    private val scope: CoroutineScope,
    private val activity: OrderDetailActivity
) : FlowCollector<Any> {
    override suspend fun emit(value: Any) {
        if (DebugFlags.isDebug()) {
            val eventName = if (value is EventModel) value.event ?: "" else value.toString()
            LogUtils.log("DEBUG.collected", "<-- collected $eventName in ${LogUtils.buildCallStack()}", isDebug = true)
        }
        try {
            // Fails into the catch block when the value is not an EventModel
            value as EventModel

            activity.orderDetailViewModel.clearCancelReason()
            TablesProvider.open(
                activity,
                2
            )
        } catch (e: Exception) {
            LogUtils.log("Exception", mapOf(
                "func" to "collectWithLifecycle",
                "exception" to e::class.java.simpleName,
                "msg" to (e.message ?: "null"),
                "data1" to value::class.java.simpleName,
                "data2" to (if (value is EventModel) (value as EventModel).event else value.toString()),
                "stackTrace" to LogUtils.buildCallStack()
            ))
        }
    }
}
