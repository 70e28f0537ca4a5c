/*
 * Starts an automatic dish-list update on the main view model when the flow delivers the String
 * "dish_list_auto_update". Every value is debug-logged first. Other Strings are ignored, and
 * values of any other type fail the cast and are logged as exceptions without stopping collection.
 */
package com.fensaren.orderpin.main.ui

import com.fensaren.module_common.model.EventModel
import app.debug.DebugFlags
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import app.log.LogUtils

/**
 * Collection emitter for [collectDishListEvent]
 */
class DishListEventEmitter(
    val scope: CoroutineScope,
    val activity: MainActivity
) : FlowCollector<Any> {
    override suspend fun emit(value: Any) {
        if (DebugFlags.isDebug()) {
            val text = if (value is EventModel) value.event ?: "" else value.toString()
            LogUtils.log(
                "DEBUG.collected",
                "<-- collected $text in ${LogUtils.buildCallStack()}",
                isMessageEnabled = true
            )
        }
        try {
            (value as String)
            // The match is exact, so "DISH_LIST_AUTO_UPDATE" or the same text with surrounding
            // spaces does nothing.
            if (value == "dish_list_auto_update") {
                activity.mainViewModel.autoUpdateDishList()
            }
        } catch (e: Exception) {
            // Logs the failing value's class name and its event or text, to show what arrived.
            LogUtils.log(
                "Exception",
                mapOf(
                    "func" to "collectWithLifecycle",
                    "exception" to e.javaClass.simpleName,
                    "msg" to (e.message ?: "null"),
                    "data1" to (value?.javaClass?.simpleName ?: "null"),
                    "data2" to (if (value is EventModel) value.event else value.toString()),
                    "stackTrace" to LogUtils.buildCallStack(),
                )
            )
        }
    }
}
