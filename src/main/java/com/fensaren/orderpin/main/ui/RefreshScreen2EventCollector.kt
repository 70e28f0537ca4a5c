/*
 * Drives the main screen router and the shared order and checkout state from named EventModel
 * events. Each value is traced in debug mode, cast to EventModel and matched by name. Some events
 * copy their payload into the view model's state before a screen is chosen. Any exception,
 * including a payload of the wrong type, is logged and the value is dropped.
 */
package com.fensaren.orderpin.main.ui

import com.fensaren.module_checkout.ui.view.screen2.Screen2UiState
import com.fensaren.module_common.model.EventModel
import debug.DebugFlags
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import app.log.LogUtils
import order.detail.state.OrderDetailState

// 事件收集器类
class RefreshScreen2EventCollector(
    private val scope: CoroutineScope,
    private val activity: MainActivity
) : FlowCollector<Any> {
    override suspend fun emit(value: Any) {
        if (DebugFlags.isDebug()) {
            val event = when (value) {
                is EventModel -> value.event ?: ""
                else -> value.toString()
            }
            LogUtils.log("DEBUG.collected", "<-- collected $event in ${LogUtils.buildCallStack()}", persist = true)
        }
        try {
            val event = value as EventModel
            // This check sits apart from the chain below, so this event always resets the router
            // to screen 0.
            if (event.event == "main_event_close_bill_success") {
                activity.mainViewModel.screenRouter().setScreen(0)
            }
            if (event.event == "main_event_refresh_screen2") {
                if (event.data is OrderDetailState) {
                    val ds = event.data as OrderDetailState
                    ds.copyTo(activity.mainViewModel.orderDetailState())
                    // The state is copied first and the screen is chosen after. Loading with an
                    // empty cart gives screen 0 and anything else gives screen 1; for example,
                    // isLoading=false with no items still gives screen 1.
                    if (ds.isLoading && ds.cartItems.isEmpty()) {
                        activity.mainViewModel.screenRouter().setScreen(0)
                    } else {
                        activity.mainViewModel.screenRouter().setScreen(1)
                    }
                }
            } else if (event.event == "main_event_enter_order") {
                // While screen 3 is showing, this event changes nothing.
                if (activity.mainViewModel.screenRouter().screen() != 3) {
                    // data must be a non-null Boolean or the cast throws. false gives screen 0;
                    // true gives screen 1 only when the cart has at least one item, and otherwise
                    // the screen stays as it is.
                    if (!(event.data as Boolean)) {
                        activity.mainViewModel.screenRouter().setScreen(0)
                    } else if (activity.mainViewModel.orderDetailState().cartItems.size > 0) {
                        activity.mainViewModel.screenRouter().setScreen(1)
                    }
                }
            } else if (event.event == "main_event_bill_success") {
                if (event.data is Screen2UiState) {
                    val ds = event.data as Screen2UiState
                    ds.copyTo(activity.mainViewModel.checkoutState())
                    // This is set after copyTo so that the copied state cannot overwrite it.
                    activity.mainViewModel.checkoutState().quantity.value = 10
                    activity.mainViewModel.screenRouter().setScreen(3)
                }
            } else if (event.event == "main_event_close_bill_success") {
                activity.mainViewModel.screenRouter().setScreen(0)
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
}
