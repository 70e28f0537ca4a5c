/*
 * Turns "valid" and "invalid" strings from a flow into starting or stopping shopee polling and
 * setting DeliveryTokenUtil.enabled. DeliveryPollEventCollector reads that flag when the delivery
 * tab opens. Any other string, or null, is ignored. When DebugFlags.isDebug() is true, each value
 * is logged before it is handled.
 */
package com.fensaren.orderpin.main.ui

import app.delivery2.DeliveryTokenUtil
import app.log.LogUtils
import com.fensaren.module_common.model.EventModel
import debug.DebugFlags
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

internal class DeliveryMenuStatusCollector(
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
            // A value that is neither a String nor null throws here. The catch below logs it, so
            // the failure never reaches the flow.
            val event = (value as String?)
            when (event) {
                "valid" -> {
                    activity.shopeePollViewModel.startPolling()
                    // This flag decides whether a later tab-open event restarts shopee polling.
                    DeliveryTokenUtil.enabled = true
                }

                "invalid" -> {
                    activity.shopeePollViewModel.stopPolling()
                    DeliveryTokenUtil.enabled = false
                }
            }
        } catch (ex: Exception) {
            // The exception is only logged, with the value's type and text, and not rethrown, so
            // collection continues with the next value.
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
