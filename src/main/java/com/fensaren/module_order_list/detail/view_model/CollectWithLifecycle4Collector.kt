/*
 * Clears OrderDetailViewModel.paymentLoading when a finish-order-detail event arrives for the
 * order currently displayed. emit traces the value in debug mode, casts it to EventModel and
 * matches a single event name, ignoring all others. Failures are logged and do not stop
 * collection.
 */
package com.fensaren.module_order_list.detail.view_model

import com.fensaren.module_common.model.EventModel
import debug.DebugFlags
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import app.log.LogUtils

internal class CollectWithLifecycle4Collector(
    val scope: CoroutineScope,
    val orderDetailViewModel: OrderDetailViewModel
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        if (DebugFlags.isDebug() == true) {
            val event = if (value is EventModel) value.event ?: "" else value.toString()
            LogUtils.write_log(
                "DEBUG.collected",
                "<-- collected $event in ${LogUtils.buildCallStack()}",
                isDebug = true
            )
        }
        try {
            // A value that is not an EventModel fails the cast and is logged below
            val model = value as EventModel?
            if (model != null) {
                when (model.event) {

                    "event_finish_order_detail_page" -> {
                        // Matches by equality of the event's data with the displayed orderId. An
                        // event for order A leaves loading on while order B is shown. Null data
                        // matches only a null orderId.
                        if (orderDetailViewModel.detailForDisplay.orderId == model.data)
                            orderDetailViewModel.paymentLoading = false
                    }
                }
            }
        } catch (e: Exception) {
            // A failed cast or a throwing property read ends up here and is logged, not rethrown.
            LogUtils.write_log(
                "Exception",
                mapOf(
                    "func" to "collectWithLifecycle",
                    "exception" to e::class.java.simpleName,
                    "msg" to (e.message ?: "null"),
                    "data1" to (value?.javaClass?.simpleName ?: "null"),
                    "data2" to (if (value is EventModel) value.event else value.toString()),
                    "stackTrace" to LogUtils.buildCallStack()
                )
            )
        }
    }
}
