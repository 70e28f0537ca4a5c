/*
 * Maps "valid" and "invalid" status strings to the velta-lia background poller and
 * DeliveryTokenUtil.debug. A "valid" value turns the poller and the flag on only if
 * VeltaLiaUserUtil returns a non-blank user token. An "invalid" value always stops the poller and
 * clears the flag. DeliveryPollEventCollector checks this flag before restarting the poller on tab
 * open.
 */
package com.fensaren.orderpin.main.ui

import app.delivery2.DeliveryTokenUtil
import app.veltalia.VeltaLiaUserUtil
import app.log.LogUtils
import com.fensaren.module_common.model.EventModel
import debug.DebugFlags
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

internal class DeliveryPollStatusCollector(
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
            // A value that is not a String throws and is logged below. Null and other strings are
            // ignored.
            val event = (value as String?)
            when (event) {
                "valid" -> {
                    val accessToken = VeltaLiaUserUtil.loadUserToken()
                    // With a blank token, "valid" leaves both the flag and the poller unchanged.
                    if (accessToken.isNotBlank()) {
                        DeliveryTokenUtil.debug = true
                        activity.veltaLiaBackgroundViewModel.startPolling()
                    }
                }

                "invalid" -> {
                    activity.veltaLiaBackgroundViewModel.stopPolling()
                    // After this, tab-open events no longer restart the velta-lia poller until a
                    // "valid" status arrives with a stored token.
                    DeliveryTokenUtil.debug = false
                }
            }
        } catch (ex: Exception) {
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
