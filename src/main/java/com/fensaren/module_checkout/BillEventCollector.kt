/*
 * Handles customer events for the bill screen and updates the bill view model's customer, payment
 * list and selection. Choosing a customer loads that customer and may add one open credit payment
 * channel from the payment config. Scanning passes the result on. Deleting the customer reloads
 * without one, removes credit payments and repairs the selected payment. NFC card numbers are
 * stored in the scan state. Values that are not EventModel fail the cast inside the try and are
 * only logged, so collection goes on after a bad value.
 */
package com.fensaren.module_checkout

import androidx.compose.runtime.mutableStateOf
import com.fensaren.data.crm.model.CustomerModel
import com.fensaren.data.shop.model.getDualPriceType
import com.fensaren.data.shop.model.isDimeCredit
import com.fensaren.module_checkout.model.PaymentModel
import com.fensaren.module_common.model.EventModel
import debug.DebugFlags
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import app.log.LogUtils
import app.util.FlavorUtil

/**
 * emit is called once for each value the flow delivers, and every branch reads or changes state
 * held by activity.billViewModel.
 */
class BillEventCollector(
    private val scope: CoroutineScope,
    private val activity: BillActivity
) : FlowCollector<Any?> {

    override suspend fun emit(value: Any?) {
        // Debug logging runs only when the debug flag is on, and it never affects how the event is
        // handled.
        if (DebugFlags.isDebugEnabled()) {
            val eventName = if (value is EventModel) value.event ?: "" else value.toString()
            LogUtils.log("DEBUG.collected", "<-- collected $eventName in ${LogUtils.buildCallStack()}", isDebug = true)
        }
        try {
            // The cast throws for null or for any value that is not an EventModel, and the catch
            // below logs that failure.
            value as EventModel
            when (value.event) {
                "crm_event_choose_customer" -> {
                    // Only events whose target is this activity's class name are handled, so
                    // choose events meant for other screens are ignored, as are events with null
                    // data.
                    if (value.data != null && value.target == activity.javaClass.name) {
                        activity.billViewModel.crmState().scanState().setScanning(false)
                        (value.data as? CustomerModel)?.let { customer ->
                            activity.billViewModel.loadCustomer(
                                customer.user_id,
                                RefreshBillAction(activity),
                                LoadBillAction(activity)
                            )
                        }
                        // If a payment with enum "dime" and method_enum "credit" already exists,
                        // nothing is added, so repeated choose events add at most one such entry.
                        val hasDimePayment = activity.billViewModel.payments.any {
                            it.enum == "dime" && it.method_enum == "credit"
                        }
                        if (!hasDimePayment) {
                            val config = activity.billViewModel.paymentConfigState.value
                            // Takes the first channel that passes isDimeCredit and is open, and a
                            // missing config gives null here.
                            val dimeCreditChannel = config?.payChannelList?.firstOrNull {
                                it.isDimeCredit() && it.is_open
                            }
                            if (dimeCreditChannel != null) {
                                val origin = activity.billViewModel.orderDetail?.origin
                                // Orders from these origins carry no credit card surcharge
                                val needFee = !listOf("applet", "online_ordering").contains(origin)
                                // Gives an empty fee when the bill is fee exempt or the origin is
                                // listed, and otherwise the channel's sub_charge rate or empty. A
                                // null origin keeps needFee true.
                                val creditCardFee = if (activity.billViewModel.isFeeExempt() || !needFee)
                                    "" else dimeCreditChannel.sub_charge?.rate ?: ""
                                // config was non-null when the channel was found, and the !! below
                                // depends on that. A null or empty sub_charge name falls back to
                                // "Credit card fee".
                                val model = PaymentModel(
                                    name = dimeCreditChannel.name,
                                    mutableStateOf(0),
                                    enum = dimeCreditChannel.enum ?: "",
                                    method_enum = dimeCreditChannel.method_enum ?: "",
                                    is_dime_credit = true,
                                    0L,
                                    dual_price_type = activity.billViewModel.paymentConfigState.value!!
                                        .getDualPriceType(dimeCreditChannel.id),
                                    creditCardFee = creditCardFee,
                                    creditCardFeeName = dimeCreditChannel.sub_charge?.name.orEmpty()
                                        .ifEmpty { "Credit card fee" }
                                )
                                // The new payment goes at the end of the list, so existing indexes
                                // and the current selection stay valid.
                                activity.billViewModel.payments.add(model)
                            }
                        }
                    }
                }
                "crm_event_scan_customer_result" -> {
                    // Unlike choose and delete, this branch does not check the target, so any scan
                    // result is handled.
                    activity.billViewModel.crmState().scanState().setScanning(false)
                    activity.billViewModel.onScanCustomerResult(value.data)
                }
                "crm_event_delete_customer" -> {
                    if (activity.javaClass.name == value.target) {
                        activity.billViewModel.crmState().scanState().setScanning(false)
                        activity.billViewModel.loadCustomer(null, RetryBillAction(activity), ReloadBillAction(activity))
                        // Removal happens before the selection is repaired, so the indexes
                        // computed below refer to the list after removal.
                        activity.billViewModel.payments.removeIf(DimeCreditPredicate.instance)
                        val selected = activity.billViewModel.paymentSelectState.value
                        if (selected != null) {
                            // If the selected payment was the removed credit type, index 0 is
                            // selected when payments remain, and both selection states are cleared
                            // when none remain.
                            if (selected.enum == "dime" && selected.method_enum == "credit") {
                                if (activity.billViewModel.payments.isNotEmpty()) {
                                    activity.billViewModel.selectPaymentCountry(FlavorUtil.resolveCountryCode(), 0)
                                } else {
                                    activity.billViewModel.paymentSelectState.value = null
                                    activity.billViewModel.selectedIndexState.value = null
                                }
                            } else {
                                // The index is looked up again by enum and method_enum. For
                                // example, a card payment at index 2 moves to index 1 once an
                                // earlier entry is removed. If no match is found, indexOfFirst
                                // stores -1.
                                val newIndex = activity.billViewModel.payments.indexOfFirst {
                                    it.enum == selected.enum && it.method_enum == selected.method_enum
                                }
                                activity.billViewModel.selectedIndexState.value = newIndex
                            }
                        }
                    }
                }
                "crm_event_nfc_card_number" -> {
                    if (value.data != null) {
                        // Data that is not a String is dropped silently.
                        if (value.data is String) {
                            activity.billViewModel.crmState().scanState().nfcHolder().cardNumber().value = value.data as String
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // Catching here keeps one bad event from ending the collection, and each failure is
            // logged with its event name and call stack.
            LogUtils.log(
                "Exception",
                mapOf(
                    "func" to "collectWithLifecycle",
                    "exception" to e.javaClass.simpleName,
                    "msg" to (e.message ?: "null"),
                    "data1" to (value?.javaClass?.simpleName ?: "null"),
                    "data2" to (if (value is EventModel) value.event else value.toString()),
                    "stackTrace" to LogUtils.buildCallStack()
                )
            )
        }
    }
}
