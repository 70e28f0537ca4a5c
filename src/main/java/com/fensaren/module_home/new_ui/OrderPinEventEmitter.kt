/*
 * Handles each order pin value from a flow: after an optional debug log, it reloads the orders,
 * refreshes the current order and, if sound is enabled, starts the fragment's media player unless
 * the value is the order update event. Failures are logged and swallowed so the flow keeps being
 * collected.
 */
package com.fensaren.module_home.new_ui

import app.log.LogUtils
import com.fensaren.module_common.model.EventModel
import debug.DebugFlags
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

/**
 * Collects order pin events; reloads the orders and starts the media player
 * when enabled, except for order update events.
 */
internal class OrderPinEventEmitter(
    private val scope: CoroutineScope,
    private val fragment: HomeFragment
) : FlowCollector<Any?> {

    override suspend fun emit(value: Any?) {
        if (DebugFlags.isEnabled()) {
            val eventStr = if (value is EventModel) value.event ?: "" else value.toString()
            LogUtils.log(
                "DEBUG.collected",
                "<-- collected $eventStr in ${LogUtils.buildCallStack()}",
                debugOnly = true
            )
        }
        try {

            // A non-null value that is not a String throws here, so it skips both reloads and is
            // only logged.
            val orderPinEvent = value as String?
            HomeFragment.homeViewModelOf(fragment).reloadOrders()
            HomeFragment.homeViewModelOf(fragment).refreshCurrentOrder()
            // Null also differs from the update event, so a null value plays the sound when it is
            // enabled.
            if (HomeFragment.homeViewModelOf(fragment).isSoundEnabled() &&
                orderPinEvent != "OrderPin:Order:Update"
            ) {
                HomeFragment.mediaPlayerOf(fragment).start()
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
                    "stackTrace" to LogUtils.buildCallStack()
                )
            )
        }
    }
}
