/*
 * Sends a history-list refresh through HistoryEventBus when a finish-order-detail event arrives
 * for the order currently displayed. emit traces the value in debug mode, casts it to EventModel,
 * and acts only on "event_finish_order_detail_page". Other events are ignored. Exceptions are
 * logged, and collection continues.
 */
package com.fensaren.module_order_list.detail.view_model

import com.fensaren.module_common.model.EventModel
import debug.DebugFlags
import event.history.HistoryEventBus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import app.log.LogUtils

internal class CollectWithLifecycle5Collector(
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
                        // This is the same order check that CollectWithLifecycle4Collector uses: a
                        // finish event carrying another order's id sends no refresh.
                        if (orderDetailViewModel.detailForDisplay.orderId == model.data)
                            HistoryEventBus.sendRefreshHistoryList()
                    }
                }
            }
        } catch (e: Exception) {
            // Logged under func "collectWithLifecycle" with the exception type, message, value
            // type and event name, then swallowed.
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
