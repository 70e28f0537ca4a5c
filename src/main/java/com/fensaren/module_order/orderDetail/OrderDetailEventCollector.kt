/*
 * Reacts to clean-table events for the order detail screen. Each collected value is traced in
 * debug builds. A success event shows a toast, asks the view model to lock the screen and closes
 * the activity; a failure event shows only a toast. Exceptions are caught and logged, so a bad
 * value does not stop collection.
 */
package com.fensaren.module_order.orderDetail

import com.fensaren.module_common.model.EventModel
import com.fensaren.module_order.R
import debug.DebugFlags
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import app.log.LogUtils
import app.common.util.ToastHelper

class OrderDetailEventCollector(
    val activity: OrderDetailActivity,
    val scope: CoroutineScope
) : FlowCollector<Any?> {


    override suspend fun emit(value: Any?) {
        // Trace every collected value in debug builds
        if (DebugFlags.isDebug()) {
            // An EventModel without an event is traced as an empty string; any other value, null
            // included, is traced by its toString.
            val event = if (value is EventModel) value.event ?: "" else value.toString()
            LogUtils.log(
                "DEBUG.collected",
                "<-- collected " + event + " in " + LogUtils.getStackTrace(),
                debugOnly = true
            )
        }
        try {
            // Null values stop here with no action. A value that is not an EventModel throws
            // ClassCastException, which the catch below logs. Unknown event strings match no
            // branch and are ignored.
            val data = value as EventModel? ?: return
            when (data.event) {
                "event_clean_table_success" -> {
                    ToastHelper.showToast(R.string.common_success)
                    activity.orderDetailViewModel.tryLockScreenAfterCancelOrder()
                    activity.finish()
                }
                "event_clean_table_failed" -> ToastHelper.showToast(R.string.common_fail)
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
                    "stackTrace" to LogUtils.getStackTrace()
                )
            )
        }
    }

}
