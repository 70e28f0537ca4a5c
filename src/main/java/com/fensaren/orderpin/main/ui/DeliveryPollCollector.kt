/*
 * Receives delivery validation results from a flow and hands each to the main view model,
 * recording the outcome in DeliveryTokenUtil.initialized. Any exception is logged instead of
 * rethrown, so one bad value does not end the collection.
 */
package com.fensaren.orderpin.main.ui

import com.fensaren.module_common.model.EventModel
import debug.DebugFlags
import app.delivery2.DeliveryTokenUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import app.log.LogUtils
import validation.ValidationResult

class DeliveryPollCollector(
    val scope: CoroutineScope,
    val activity: MainActivity,
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        if (DebugFlags.isDebug()) { LogUtils.log("DEBUG.collected", "<-- collected ${when (value) { is EventModel -> value.event ?: ""; else -> value.toString() }} in ${LogUtils.buildCallStack()}", debugOnly = true) }
        try {
            // A value that is not a ValidationResult throws here and lands in the catch below.
            val v = value as ValidationResult
            // Statuses other than "valid" and "invalid" change nothing and leave the initialized
            // flag as it was.
            when (v.status) {
                "valid" -> { activity.mainViewModel.onValid(activity, v.payload); DeliveryTokenUtil.initialized = true }
                "invalid" -> { activity.mainViewModel.onInvalid(activity, v.payload); DeliveryTokenUtil.initialized = false }
            }
        } catch (e: Exception) {
            LogUtils.log("Exception", mapOf("func" to "collectWithLifecycle", "exception" to e.javaClass.simpleName, "msg" to e.message.toString(), "data1" to value?.javaClass?.simpleName.toString(), "data2" to when (value) { is EventModel -> value.event; else -> value.toString() }, "stackTrace" to LogUtils.buildCallStack()))
        }
    }
}
