/*
 * Turns EventModel tab events into start and stop calls on the activity's three pollers. An open
 * event starts only the pollers whose DeliveryTokenUtil flag (debug, enabled, initialized) is true
 * at that moment, and then notifies mainViewModel in every case. A close event stops all three
 * without checking the flags. The status collectors write debug and enabled, so their latest
 * values decide what an open event restarts. Values that fail the EventModel cast are logged and
 * never propagated.
 */
package com.fensaren.orderpin.main.ui

import app.delivery2.DeliveryTokenUtil
import app.log.LogUtils
import com.fensaren.data.delivery.common.constant.Platform
import com.fensaren.module_common.model.EventModel
import debug.DebugFlags
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

internal class DeliveryPollEventCollector(
    private val scope: CoroutineScope,
    private val activity: MainActivity
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        if (DebugFlags.isDebug()) {
            val name = if (value is EventModel) value.event ?: "" else value.toString()

            LogUtils.log(
                "DEBUG.collected",
                "<-- collected $name in ${LogUtils.buildCallStack()}",
                debug = true
            )
        }

        try {
            // The cast throws for anything that is not an EventModel. An EventModel whose event is
            // null or unknown matches no branch and does nothing.
            val event = (value as EventModel).event

            when (event) {
                "event_delivery_open_tab" -> {
                    // DeliveryPollStatusCollector sets debug only when a non-blank user token is
                    // stored.
                    if (DeliveryTokenUtil.debug) {
                        activity.veltaLiaBackgroundViewModel.startPolling()
                    }

                    // DeliveryMenuStatusCollector sets enabled on a "valid" status.
                    if (DeliveryTokenUtil.enabled) {
                        activity.shopeePollViewModel.startPolling()
                    }

                    if (DeliveryTokenUtil.initialized) {
                        activity.mainViewModel.startPlatformPolling(
                            context = activity,
                            platform = Platform.gofood,
                        )
                    }
                    // This runs on every open event, even when none of the flags are set.
                    activity.mainViewModel.onDeliveryTabOpened()

                }

                "event_delivery_close_tab" -> {
                    // The flags are not checked here, so a close event also stops pollers that the
                    // status collectors started.
                    activity.veltaLiaBackgroundViewModel.stopPolling()
                    activity.shopeePollViewModel.stopPolling()
                    activity.mainViewModel.stopPlatformPolling(
                        context = activity,
                        platform = Platform.gofood,
                    )
                }
            }
        } catch (ex: Exception) {
            // The exception is only logged, with the value's type and text, and not rethrown, so
            // later tab events are still handled.
            LogUtils.log(
                "Exception", mapOf(
                    "func" to "collectWithLifecycle",
                    "exception" to ex.javaClass.simpleName,
                    "msg" to (ex.message ?: "null"),
                    "data1" to (value?.javaClass?.simpleName ?: "null"),
                    "data2" to if (value is EventModel) value.event else value.toString(),
                    "stackTrace" to LogUtils.buildCallStack()
                )
            )
        }
    }
}
