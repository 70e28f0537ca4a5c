/*
 * Reacts to platform service status events by switching the home fragment's order-list filter and
 * saving the abnormal flag through VeltaLiaUserUtil. Each value is logged first when debug flags
 * are on. A null value, or an EventModel with any other event, does nothing. A non-null value of
 * another type throws at the cast and is logged by the catch.
 */
package com.fensaren.module_home.new_ui

import app.veltalia.VeltaLiaUserUtil
import app.log.LogUtils
import com.fensaren.module_common.model.EventModel
import debug.DebugFlags
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

class VeltaLiaServiceStatusEmitter(
    private val scope: CoroutineScope,
    private val fragment: HomeFragment,
) : FlowCollector<Any?> {

    override suspend fun emit(d: Any?) {
        if (DebugFlags.isEnabled()) {
            // For a null value, toString gives the label "null".
            val event = if (d is EventModel) d.event ?: "" else d.toString()
            LogUtils.log(
                "DEBUG.collected",
                "<-- collected $event in ${LogUtils.buildCallStack()}",
                debug = true,
            )
        }

        try {
            // The nullable cast lets null pass through as a no-op, while non-EventModel values
            // throw a ClassCastException.
            when ((d as EventModel?)?.event) {
                "event_platform_service_status_normal" -> {
                    // The filter is disabled only when the login check is true. False is then
                    // stored as the service status whatever the login result.
                    if (fragment.deliveryOrderListViewModelOf.checkPlatformLoginStatus()) {
                        fragment.deliveryOrderListViewModelOf.setFilterEnabled(false)
                    }
                    VeltaLiaUserUtil.savePlatformServiceStatus(false)
                }
                "event_platform_service_status_abnormal" -> {
                    // Abnormal status enables the filter with no condition and then stores true.
                    // If setFilterEnabled throws, the save is skipped.
                    fragment.deliveryOrderListViewModelOf.setFilterEnabled(true)
                    VeltaLiaUserUtil.savePlatformServiceStatus(true)
                }
            }
        } catch (e: Exception) {
            LogUtils.log(
                "Exception", mapOf(
                    "func" to "collectWithLifecycle",
                    "exception" to e::class.java.simpleName,
                    "msg" to (e.message ?: "null"),
                    "data1" to (d?.let { it::class.java.simpleName } ?: "null"),
                    "data2" to if (d is EventModel) d.event else d.toString(),
                    "stackTrace" to LogUtils.buildCallStack()
                )
            )
        }
    }
}
