/*
 * Reacts to shop-related events on the home screen, after the same optional debug logging as the
 * other collectors. For an EventModel with main_event_refresh_shop it reloads orders, refreshes
 * the shop and queues a scroll to the top behind login. For main_event_refresh_order it only
 * reloads the processing-order count, and other events are ignored.
 */
package com.fensaren.module_home.new_ui

import app.log.LogUtils
import com.fensaren.module_common.model.EventModel
import debug.DebugFlags
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

class ShopChangeEventCollector(private val owner: CoroutineScope, private val fragment: HomeFragment) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        val __debugSkipLog = DebugFlags.isDebug()
        if (__debugSkipLog) {
            val __ev = if (value is EventModel) (value.event ?: "") else value.toString()
            LogUtils.log(
                "DEBUG.collected",
                "<-- collected ${__ev} in ${LogUtils.buildCallStack()}",
                debugOnly = true,
            )
        }
        try {
            if ((value as EventModel).event == "main_event_refresh_shop") {
                fragment.homeViewModel.loadOrders()
                fragment.shiftViewModel.refreshShop()
                // The scroll happens only when doAfterLogin runs the ScrollToTopAction callback.
                fragment.loginViewModel.doAfterLogin(ScrollToTopAction(fragment))
            } else if ((value.event) == "main_event_refresh_order") {
                fragment.homeViewModel.loadOrderProcessingCount()
            }
        } catch (e: Exception) {
            // A cast failure or any exception from the view model calls is logged with the value's
            // type and event, and emit still returns normally.
            LogUtils.log(
                "Exception", mapOf(
                    "func" to "collectWithLifecycle",
                    "exception" to e.javaClass.getSimpleName(),
                    "msg" to (e.message ?: "null"),
                    "data1" to (value?.javaClass?.getSimpleName() ?: "null"),
                    "data2" to (if (value is EventModel) value.event else value.toString()),
                    "stackTrace" to LogUtils.buildCallStack()
                )
            )
        }
    }
}
