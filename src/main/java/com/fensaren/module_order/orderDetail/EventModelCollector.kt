/*
 * Routes EventModel values from a flow to the order detail view model by event name, driving the
 * customer-scan flag, the selected customer, the NFC case number and the order's customer
 * association. Each emit casts the value to EventModel first. The choose and delete events act
 * only when the event's target equals this activity's class name, so events aimed at other screens
 * pass through. Unknown event names do nothing. Any exception is logged and swallowed, so one bad
 * event does not end collection.
 */
package com.fensaren.module_order.orderDetail

import androidx.compose.runtime.MutableState
import debug.DebugFlags
import app.log.LogUtils
import com.fensaren.data.crm.model.CustomerModel
import com.fensaren.module_common.model.EventModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

/**
 * FlowCollector for EventModel events.
 *
 * Handles multiple CRM events:
 * - "crm_event_scan_customer_result": Sets customer scan to true and passes the event data to the view model
 * - "crm_event_choose_customer": Sets customer scan to false, stores the chosen customer and associates order
 * - "crm_event_nfc_card_number": Updates case number with NFC card number
 * - "crm_event_delete_customer": Sets customer scan to false and removes association
 */
class EventModelCollector(
    private val scope: CoroutineScope,
    private val activity: OrderDetailActivity
) : FlowCollector<Any> {
    override suspend fun emit(value: Any) {
        if (DebugFlags.isDebug()) {
            val eventName = if (value is EventModel) value.event ?: "" else value.toString()
            LogUtils.log("DEBUG.collected", "<-- collected $eventName in ${LogUtils.buildCallStack()}", isDebug = true)
        }
        try {
            val eventModel = value as EventModel
            when (eventModel.event) {
                    "crm_event_scan_customer_result" -> {
                        // Scanning is switched on before the event data is handed to the view
                        // model.
                        activity.orderDetailViewModel.orderSource.customerScan().setScanning(true)
                        activity.orderDetailViewModel.handleEvent(
                            eventModel.data
                        )
                    }

                    "crm_event_choose_customer" -> {
                        // Both a non-null payload and a matching target are required; a payload
                        // that is not a CustomerModel makes the cast below throw, and that is
                        // logged in the catch block.
                        if (eventModel.data != null && (eventModel.target == activity::class.java.name)) {
                            // The order here is fixed: stop scanning, store the chosen customer,
                            // then call associateOrder after the selected customer is set.
                            activity.orderDetailViewModel.orderSource.customerScan().setScanning(false)
                            activity.orderDetailViewModel.orderSource.selectedCustomer().value =
                                eventModel.data as CustomerModel
                            activity.orderDetailViewModel.associateOrder()
                        }
                    }

                    "crm_event_nfc_card_number" -> {
                        val data = eventModel.data
                        // A null or non-String payload is ignored.
                        if (data != null && data is String) {
                            (activity.orderDetailViewModel.orderSource.customerScan().caseInput().caseNumber() as MutableState<String>).value =
                                data
                        }
                    }

                    "crm_event_delete_customer" -> {
                        // Unlike the choose event, this checks only the target and not the
                        // payload.
                        if ((activity::class.java.name == eventModel.target)) {
                            activity.orderDetailViewModel.orderSource.customerScan().setScanning(false)
                            activity.orderDetailViewModel.disassociateOrder(true)
                        }
                    }

                    else -> {
                    }
                }
        } catch (e: Exception) {
            // Logs the exception class, the message, the value's class, and its event name or text
            // with a call stack, then returns normally.
            LogUtils.log("Exception", mapOf(
                "func" to "collectWithLifecycle",
                "exception" to e::class.java.simpleName,
                "msg" to (e.message ?: "null"),
                "data1" to value::class.java.simpleName,
                "data2" to (if (value is EventModel) (value as EventModel).event else value.toString()),
                "stackTrace" to LogUtils.buildCallStack()
            ))
        }
    }
}
