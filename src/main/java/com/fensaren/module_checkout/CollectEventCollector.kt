/*
 * Handles values from a billing event flow by turning event names into actions on the activity. In
 * debug builds each value is first logged. It is then cast to EventModel and its event string
 * picks a view model call or finishing the activity. Any exception from the cast or a handler is
 * caught and logged with the value's type and event, so the collector keeps running. The top-level
 * extension collects a flow with a BillEventCollector built from the receiver scope and the
 * activity.
 */
package com.fensaren.module_checkout

import app.log.LogUtils
import com.fensaren.module_common.model.EventModel
import debug.DebugFlags
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.Flow

class CollectEventCollector(private val activity: BillActivity, private val scope: CoroutineScope) : FlowCollector<Any?> {
        override suspend fun emit(value: Any?) {
            if (DebugFlags.isDebug()) {
                LogUtils.log("DEBUG.collected", "<-- collected ${if (value is EventModel) value.event.orEmpty() else value.toString()} in ${LogUtils.stackTrace()}", debugOnly = true)
            }
            try {
                // A value that is not an EventModel makes this cast throw, which sends it to the
                // catch block below.
                val model = value as EventModel
                // Unrecognised events do nothing, and scan data that is not a String reaches
                // onScanCheckout as an empty string.
                when (model.event) {
                    "event_ghl_pay_scan_checkout" -> activity.billViewModel.onScanCheckout(model.data as? String ?: "", activity)
                    "online_pay_success" -> activity.finish()
                    "online_split_checkout" -> activity.billViewModel.splitCheckout()
                    else -> Unit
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
                        "stackTrace" to LogUtils.stackTrace()
                    )
                )
            }

        }
    }

suspend fun CoroutineScope.collectEventCollector(flow: Flow<Any?>, activity: BillActivity) = flow.collect(BillEventCollector(this@collectEventCollector, activity))
