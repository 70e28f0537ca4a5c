/*
 * Resets the order list for every EventModel value received, whatever its name. The router is
 * given its current screen again, and the order items are replaced by the spacer entries from
 * DishSettingSpacers. Values that are not EventModel throw at the cast and are only logged.
 */
package com.fensaren.orderpin.main.ui

import com.fensaren.module_common.model.EventModel
import debug.DebugFlags
import dishsettings.DishSettingSpacers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import app.log.LogUtils

class ShopDataReloadCollector(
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
            // The cast is the only filter here; the event name is never read.
            val event = value as EventModel
            activity.mainViewModel.screenRouter().setScreen(activity.mainViewModel.screenRouter().screen())
            // Clearing first means the list ends up holding only the spacers, not the old items
            // plus the spacers.
            activity.mainViewModel.orderItems().clear()
            activity.mainViewModel.orderItems().addAll(DishSettingSpacers.getSpacers())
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
