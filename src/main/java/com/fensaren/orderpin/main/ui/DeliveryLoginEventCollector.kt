/*
 * Routes EventModel values from a flow. When the event is event_to_login and its data is an
 * ArrayList, that list goes to DeliveryNavigator.navigateToLogin. Other events, a null value and
 * data that is not a list do nothing. A value of any other type fails the cast and is only logged.
 */
package com.fensaren.orderpin.main.ui

import com.fensaren.module_common.model.EventModel
import debug.DebugFlags
import kotlinx.coroutines.flow.FlowCollector
import app.log.LogUtils
import app.delivery.navigation.DeliveryNavigator

internal class DeliveryLoginEventCollector : FlowCollector<Any?> {
    
    override suspend fun emit(value: Any?) {
        if (DebugFlags.isDebug()) {
            // The label is the event name, or empty when the event is null; for any other value it
            // is toString, so a null value shows as "null".
            val eventLabel = if (value is EventModel) value.event ?: "" else value.toString()
            LogUtils.log("DEBUG.collected", "<-- collected $eventLabel in ${LogUtils.buildCallStack()}", isAppDebug = true)
        }
        try {
            // A non-null value that is not an EventModel throws ClassCastException here, which the
            // catch below handles; null matches no branch.
            val model = value as EventModel?
            when (model?.event) {
                "event_to_login" -> {
                    // data is expected to be an ArrayList; keep safe cast
                    val data = model?.data as? ArrayList<*> ?: return
                    DeliveryNavigator.navigateToLogin(data)
                }
            }
        } catch (e: Exception) {
            // The failure is logged and swallowed rather than rethrown, so one bad value does not
            // stop collection of later ones.
            LogUtils.log(
                "Exception",
                mapOf(
                    "func" to "collectWithLifecycle",
                    "exception" to e::class.java.simpleName,
                    "msg" to (e.message ?: "null"),
                    "data1" to (value?.let { it::class.java.simpleName } ?: "null"),
                    "data2" to (if (value is EventModel) value.event else value.toString()),
                    "stackTrace" to LogUtils.buildCallStack()
                )
            )
        }
    }
}
