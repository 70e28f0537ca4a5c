/*
 * Acts on String values from a flow. receipt_printer sends a change-page event to the printer
 * settings URL, unwinds to the main activity and refreshes its workbench. event_printer_reconnect
 * prints to the main view model's printer list. Other strings and null do nothing.
 */
package com.fensaren.orderpin.main.ui

import com.blankj.utilcode.util.ActivityUtils
import com.fensaren.module_common.model.EventModel
import debug.DebugFlags
import app.endpoints.ServerUrls
import kotlinx.coroutines.flow.FlowCollector
import app.log.LogUtils
import app.common.ui.ToastManager

/**
 * 处理事件流中的字符串事件：打开打印机网页，或重新连接打印机。
 */
internal class PrinterPermissionEventCollector (
    private val activity: MainActivity
) : FlowCollector<Any?> {
    
    override suspend fun emit(value: Any?) {
        if (DebugFlags.isDebug()) {
            val eventLabel = if (value is EventModel) value.event ?: "" else value.toString()
            LogUtils.log("DEBUG.collected", "<-- collected $eventLabel in ${LogUtils.buildCallStack()}", isAppDebug = true)
        }
        try {
            // A non-null value that is not a String throws ClassCastException here; the catch logs
            // it instead of letting it end collection.
            when (value as String?) {
                // Deep link to Web settings
                "receipt_printer" -> {
                    ToastManager.sendChangePageEvent("web_page", ServerUrls.getPrinterSettingsUrl())
                    // Finishes every activity stacked above this one and keeps this one, because
                    // false excludes it. Only after that is its workbench view model refreshed.
                    ActivityUtils.finishToActivity(activity, false)
                    activity.v2WorkBenchViewModel.refresh()
                }


                "event_printer_reconnect" -> {
                    // The printer list is read from the main view model at the moment this event
                    // arrives.
                    com.fensaren.orderpin.print.PrinterListManager
                        .getInstanceLazy()
                        .printToPrinters(activity.mainViewModel.getPrinterList())
                }

                else -> {
                    // no-op
                }
            }
        } catch (e: Exception) {
            LogUtils.log(
                "Exception",
                mapOf(
                    "func" to "collectWithLifecycle",
                    "exception" to e::class.java.simpleName,
                    "msg" to (e.message ?: "null"),
                    "data1" to (value?.let { it::class.java.simpleName } ?: "null"),
                    "data2" to (if (value is EventModel) value.event else value.toString()),
                    "stackTrace" to LogUtils.buildCallStack()
                )
            )
        }
    }
}
