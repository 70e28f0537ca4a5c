package com.fensaren.module_table.ui.tableList

import app.log.LogUtils
import com.fensaren.module_common.model.EventModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

/**
 * The table fragment's order events: a checkout of the current order refreshes the tables; other
 * events are ignored.
 */
internal class CollectEventCollector(
    private val scope: CoroutineScope,
    private val fragment: TableFragment,
) : FlowCollector<Any?> {

    override suspend fun emit(value: Any?) {
        try {
            val event = value as EventModel?
            if (event?.event == "event_current_order_checkout_success") {
                fragment.tableViewModel.onCheckoutSuccess()
            }
        } catch (e: Exception) {
            LogUtils.log(
                "Exception",
                mapOf(
                    "func" to "collectWithLifecycle",
                    "exception" to e.javaClass.simpleName,
                    "msg" to (e.message ?: "null"),
                    "stackTrace" to LogUtils.buildCallStack()
                )
            )
        }
    }
}

/**
 * The table activity's call-waiter events: an updated call record is handed to the call-waiter
 * list (its data as text).
 */
internal class CollectEvent11Collector(
    private val scope: CoroutineScope,
    private val activity: TableActivity,
) : FlowCollector<Any?> {

    override suspend fun emit(value: Any?) {
        try {
            val event = value as EventModel?
            if (event?.event == "call_waiter_update_record") {
                activity.fenveTixViewModel.updateRecord("${event.data}")
            }
        } catch (e: Exception) {
            LogUtils.log(
                "Exception",
                mapOf(
                    "func" to "collectWithLifecycle",
                    "exception" to e.javaClass.simpleName,
                    "msg" to (e.message ?: "null"),
                    "stackTrace" to LogUtils.buildCallStack()
                )
            )
        }
    }
}
