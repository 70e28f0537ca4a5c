/*
 * Turns order-type conversion events from a flow into a map of display strings and passes it to
 * the main view model's reportOrderTypeConvert. Each value gets an optional debug trace, then a
 * cast to the event model, a match on its event name and a type check on its payload. Any other
 * event or payload type is ignored. Exceptions along the way are logged and not rethrown, so one
 * bad value does not end collection.
 */
package com.fensaren.orderpin.main.ui

import com.fensaren.data.ws.model.OrderTypeConvertData
import com.fensaren.orderpin.main.ui.AnyEventModel as EventModel
import debug.DebugFlags
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import app.log.LogUtils
import app.order.label.OrderTypeLabels

class OrderTypeConvertCollector(
    val scope: CoroutineScope,
    val activity: MainActivity,
) : FlowCollector<Any?> {
    /**
     * Runs once for each value the upstream flow emits, on the collecting coroutine.
     */
    override suspend fun emit(data1: Any?) {
        // Trace every collected event while debug logging is enabled
        if (DebugFlags.isEnabled()) {
            // A null event name is traced as an empty string, and a value that is not an event
            // model is traced by its toString().
            val data2 = if (data1 is EventModel<*>) (data1.event ?: "") else data1.toString()
            LogUtils.log("DEBUG.collected", "<-- collected ${data2} in ${LogUtils.buildCallStack()}", debug = true)
        }

        try {
            // A value that is not an event model, null included, makes this cast throw, and the
            // catch below handles it.
            val data2 = (data1 as EventModel<*>).event
            when (data2) {
                "order_type_convert" -> {
                    // A payload that is not OrderTypeConvertData is skipped without a report.
                    val data = data1.data
                    (data as? OrderTypeConvertData)?.also {
                        // An empty or missing pickup code becomes a single space; otherwise it
                        // gets a leading '#', so "12" becomes "#12". Other missing fields fall
                        // back to empty strings.
                        activity.mainViewModel.reportOrderTypeConvert(
                            mapOf(
                                "meal_number" to (if (it.extra?.target_pick_up_code.isNullOrEmpty()) " " else "#${it.extra?.target_pick_up_code ?: ""}"),
                                "new_order_type" to OrderTypeLabels.orderTypeLabel(
                                    it.extra?.target_type ?: "",
                                    it.extra?.target_table_num ?: "",
                                    it.extra?.target_bar_tab_name ?: ""
                                ),
                                "original_order_type" to OrderTypeLabels.orderTypeLabel(
                                    it.extra?.source_type ?: "",
                                    it.extra?.source_table_num ?: "",
                                    it.extra?.source_bar_tab_name ?: ""
                                ),
                                "operator" to (it.extra?.operator ?: ""),
                                "change_time" to (it.extra?.operate_at ?: ""),
                            )
                        )
                    }
                }

                else -> Unit
            }
        } catch (e: Exception) {
            LogUtils.log(
                "Exception", mapOf(
                    "func" to "collectWithLifecycle",
                    "exception" to e.javaClass.simpleName,
                    "msg" to (e.message ?: "null"),
                    "data1" to (data1?.let { it::class.java.simpleName } ?: "null"),
                    "data2" to (if (data1 is EventModel<*>) data1.event else data1.toString()),
                    "stackTrace" to LogUtils.buildCallStack()
                )
            )
        }
    }
}
