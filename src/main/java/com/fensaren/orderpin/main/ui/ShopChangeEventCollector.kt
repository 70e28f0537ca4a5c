/*
 * Reloads shop data when a main_event_refresh_shop event arrives. The main view model reloads its
 * shop data, then the workbench view model is refreshed and loaded, in that order. Other event
 * names are ignored, and values that are not EventModel are logged by the catch.
 */
package com.fensaren.orderpin.main.ui

import com.fensaren.module_common.model.EventModel
import debug.DebugFlags
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import app.log.LogUtils

class ShopChangeEventCollector(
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
            // If the cast fails or any of the three reload calls throws, the exception is logged
            // and the later calls in the block are skipped.
            val event = value as EventModel
            if (event.event == "main_event_refresh_shop") {
                activity.mainViewModel.reloadShopData()
                activity.v2WorkBenchViewModel.refresh()
                activity.v2WorkBenchViewModel.load()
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
