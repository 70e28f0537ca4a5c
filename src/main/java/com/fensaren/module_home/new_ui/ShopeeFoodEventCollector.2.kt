package com.fensaren.module_home.new_ui

import app.log.LogUtils
import com.fensaren.module_common.model.EventModel
import debug.DebugFlags
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

class ShopeeFoodEventCollector(private val owner: CoroutineScope, private val fragment: HomeFragment) : FlowCollector<Any?> {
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
            // Non-String values such as EventModel throw ClassCastException here, which the catch
            // below logs.
            if ((value as String?) == "valid") {
                // "valid" disables the filter only when checkPlatformLoginStatus() is true;
                // otherwise nothing changes.
                if (fragment.deliveryOrderListViewModel.checkPlatformLoginStatus()) {
                    fragment.deliveryOrderListViewModel.setFilterEnabled(false)
                }
            } else if ((value) == "invalid") {
                // The filter is enabled exactly when the login check returns false.
                fragment.deliveryOrderListViewModel.setFilterEnabled(!fragment.deliveryOrderListViewModel.checkPlatformLoginStatus())
            }
        } catch (e: Exception) {
            // Logged and swallowed, so one bad value doesn't end collection.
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
