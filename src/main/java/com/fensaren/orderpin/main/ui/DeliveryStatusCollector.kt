/*
 * Turns platform service status strings from a flow into calls to
 * GoFoodRepository2.updateServiceStatus: the normal event passes false and the abnormal event
 * passes true. Other strings are ignored, and debug builds also log each value with its call
 * stack.
 */
package com.fensaren.orderpin.main.ui

import com.fensaren.data.delivery.go_food.GoFoodRepository2
import com.fensaren.module_common.model.EventModel
import debug.DebugFlags
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import app.log.LogUtils

class DeliveryStatusCollector(
    val scope: CoroutineScope
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        if (DebugFlags.isDebug()) { LogUtils.log("DEBUG.collected", "<-- collected ${when (value) { is EventModel -> value.event ?: ""; else -> value.toString() }} in ${LogUtils.buildCallStack()}", debugOnly = true) }
        // Failures are reported to the log instead of cancelling the collection
        try {
            // A value that is not a String, including null, fails this cast and is reported by the
            // catch; an EventModel, for example, is logged with its event name as data2.
            when (value as String) {
                "event_platform_service_status_normal" -> { GoFoodRepository2.updateServiceStatus(false) }
                "event_platform_service_status_abnormal" -> { GoFoodRepository2.updateServiceStatus(true) }
                else -> {}
            }
        } catch (e: Exception) { LogUtils.log("Exception", mapOf("func" to "collectWithLifecycle", "exception" to e.javaClass.simpleName, "msg" to e.message.toString(), "data1" to value?.javaClass?.simpleName.toString(), "data2" to when (value) { is EventModel -> value.event; else -> value.toString() }, "stackTrace" to LogUtils.buildCallStack())) }
    }
}
