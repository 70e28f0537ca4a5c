/*
 * Handles checkout result events for the bill screen. emit hands each value to handleEvent, and
 * when that returns true it finishes the activity. It may then switch the home page to "new_home"
 * when the page state is "order_center" and backAfterCheckout is false. handleEvent builds a
 * Screen2UiState from the view model's split and balance amounts and emits it on
 * ToastManager.eventFlow. Only the checkout success event returns true. The changed-outside event
 * finishes the activity itself but returns false, so no home navigation follows it.
 */
package com.fensaren.module_checkout

import android.app.Activity
import com.blankj.utilcode.util.ActivityUtils
import com.fensaren.data.checkout.model.BillCheckoutResultModel
import com.fensaren.module_checkout.model.getAmount
import com.fensaren.module_checkout.ui.view.screen2.Screen2UiState
import com.fensaren.module_checkout.view_model.calculateAmountDue
import com.fensaren.module_checkout.view_model.calculateSplitAmount
import com.fensaren.module_checkout.view_model.getUnpaidBalanceAfterDeposit
import com.fensaren.module_common.ext.emitWithDebugLog
import com.fensaren.module_common.model.EventModel
import debug.DebugFlags
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import app.log.LogUtils
import app.common.util.MoneyFormatter
import app.shift.ShopSettingsStore
import tracking.ClickTracker
import app.common.ui.ToastManager
import java.math.BigDecimal

class BillResultEventCollector(
    private val scope: CoroutineScope,
    private val activity: BillActivity
) : FlowCollector<Any?> {

    override suspend fun emit(value: Any?) {
        if (DebugFlags.isDebugEnabled()) {
            val eventName = if (value is EventModel) value.event ?: "" else value.toString()
            LogUtils.log("DEBUG.collected", "<-- collected $eventName in ${LogUtils.buildCallStack()}", isDebug = true)
        }
        try {
            if (handleEvent(value)) {
                activity.finish()
                if (!activity.backAfterCheckout) {
                    // The top activity is read after finish is called.
                    val topActivity: Activity? = ActivityUtils.getTopActivity()
                    if (activity.billViewModel.pageState.value == "order_center") {
                        // The class simple name is compared, so tracking happens only when the top
                        // activity is not named MainActivity.
                        if (topActivity?.javaClass?.simpleName != "MainActivity") {
                            ClickTracker.track()
                        }
                        ToastManager.eventFlow.emitWithDebugLog(
                            EventModel("main_event_change_home_current_page", "new_home")
                        )
                    }
                }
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
                    "stackTrace" to LogUtils.buildCallStack()
                )
            )
        }
    }

    // Returns true when the bill screen has to be closed and the home page restored afterwards
    private suspend fun handleEvent(value: Any?): Boolean {
        // Null returns false, but a non-null value that is not an EventModel throws, and emit logs
        // that failure.
        val model = value as EventModel? ?: return false
        return when (model.event) {
            "event_current_order_checkout_success" -> {
                val vm = activity.billViewModel
                // The success state is emitted only when an amount is still due without the
                // deposit. The branch returns true either way, so the screen closes in both cases.
                if (vm.calculateAmountDue(includeDeposit = false) > 0) {
                    val state = Screen2UiState().apply {
                        // billNo gets the formatted split amount when split orders exist,
                        // formatMoney(0L) when none is selected, and an empty string without
                        // splits.
                        val currentSplitOrder = if (vm.splitOrders.size > 0) {
                            MoneyFormatter.formatMoney(vm.selectedSplitOrder?.getAmount(vm.calculateSplitAmount()) ?: 0L)
                        } else ""
                        billNo.value = currentSplitOrder
                        // The absolute value makes a negative balance show as positive, so -250 is
                        // formatted as 250.
                        payMethod.value = MoneyFormatter.formatMoney(
                            BigDecimal.valueOf(vm.getUnpaidBalanceAfterDeposit()).abs().toLong()
                        )
                        checkoutResult.value = null
                        // Data that is not a BillCheckoutResultModel falls back to
                        // defaultBillResult.
                        checkoutResult.value = (model.data as? BillCheckoutResultModel)
                            ?: vm.defaultBillResult()
                        errorMsg.value = vm.giftCardList()
                    }
                    state.run {
                        // The event name sent depends on whether shop settings have loaded.
                        if (ShopSettingsStore.instance.isSettingsLoaded()) {
                            ToastManager.eventFlow.emitWithDebugLog(
                                EventModel("main_event_close_bill_success", state)
                            )
                        } else {
                            ToastManager.eventFlow.emitWithDebugLog(
                                EventModel("main_event_bill_success", state)
                            )
                        }
                    }
                }
                true
            }
            "event_order_checkout_cds_success" -> {
                // Unlike the branch above, this one has no amount-due check and no default result,
                // so checkoutResult stays null for other data. It always emits
                // main_event_bill_success.
                val vm = activity.billViewModel
                val state = Screen2UiState().apply {
                    val currentSplitOrder = if (vm.splitOrders.size > 0) {
                        MoneyFormatter.formatMoney(vm.selectedSplitOrder?.getAmount(vm.calculateSplitAmount()) ?: 0L)
                    } else ""
                    billNo.value = currentSplitOrder
                    payMethod.value = MoneyFormatter.formatMoney(
                        BigDecimal.valueOf(vm.getUnpaidBalanceAfterDeposit()).abs().toLong()
                    )
                    checkoutResult.value = null
                    (model.data as? BillCheckoutResultModel)?.let {
                        checkoutResult.value = it
                    }
                    errorMsg.value = vm.giftCardList()
                }
                ToastManager.eventFlow.emitWithDebugLog(
                    EventModel("main_event_bill_success", state)
                )
                // Returning false keeps the bill screen open after this event.
                false
            }
            "event_order_changed_outside" -> {
                activity.finish()
                // The activity is finished here directly, and returning false skips the home page
                // navigation in emit.
                false
            }
            else -> false
        }
    }
}
