/*
 * Handles each value of an event flow for the home screen: when debug flags are on it first logs
 * what arrived, then refreshes the home view model's current order if the value is an EventModel
 * carrying the checkout success event. Any exception from the cast or the refresh is logged and
 * swallowed, so collection keeps running after a bad value.
 */
package com.fensaren.module_home.new_ui

import app.log.LogUtils
import com.fensaren.module_common.model.EventModel
import debug.DebugFlags
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

/**
 * Collects events and refreshes the current order when a checkout succeeds.
 */
internal class CheckoutSuccessEmitter(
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
            // Null passes the cast and is ignored; a non-null value of another type throws
            // ClassCastException and ends in the catch below.
            val model = value as EventModel?
            if (model != null && model.event == "event_current_order_checkout_success") {
               HomeFragment.homeViewModelOf(fragment).refreshCurrentOrder()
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
