/*
 * Turns string events from a flow into loading and refresh changes on the order detail view model
 * and, for the auto-update event, forces a reload of dish data. A value that is not a String fails
 * the cast, and it is only logged.
 */
package com.fensaren.module_order.orderDetail

import app.common.util.ToastHelper
import debug.DebugFlags
import app.log.LogUtils
import com.fensaren.module_common.model.EventModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

/**
 * FlowCollector for String events.
 *
 * Handles two specific string events:
 * - "dish_list_need_update": Updates loading state based on this event
 * - "dish_list_auto_update": Shows loading and force-refreshes dish data
 */
class StringEventCollector(
    private val scope: CoroutineScope,
    private val activity: OrderDetailActivity
) : FlowCollector<Any> {
    override suspend fun emit(value: Any) {
        if (DebugFlags.isDebug()) {
            val eventName = if (value is EventModel) value.event ?: "" else value.toString()
            LogUtils.log("DEBUG.collected", "<-- collected $eventName in ${LogUtils.buildCallStack()}", isDebug = true)
        }
        try {
            val event = value as String
            // 只有当onGoingShiftStaffList为false时才更新isLoading和isRefreshing
            if (!activity.orderDetailViewModel.isDishListLocked()) {
                // Every string event sets loading here, not just the named one: for example,
                // "dish_list_need_update" gives true, while "dish_list_auto_update" gives false.
                // Refreshing is always cleared.
                activity.orderDetailViewModel.setLoading(event == "dish_list_need_update")
                activity.orderDetailViewModel.setRefreshing(false)
            }
            // This check is outside the lock test, so auto-update shows the loading toast and
            // forces the dish update even while the dish list is locked.
            if (event == "dish_list_auto_update") {
                ToastHelper.showLoading()
                activity.orderDetailViewModel.forceUpdateDishData(false)
            }
        } catch (e: Exception) {
            // Exceptions are logged with the value's class, the text and the call stack, and then
            // swallowed.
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
