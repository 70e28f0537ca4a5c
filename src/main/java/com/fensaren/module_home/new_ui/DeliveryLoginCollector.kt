/*
 * Updates the delivery order list filter from login state changes: each collected value is cast to
 * LoginState, and an invalid status sets the filter from the platform login check. A valid status,
 * or any other status, leaves the filter untouched. A value that is not a LoginState throws
 * ClassCastException inside the try, which is logged instead of stopping collection.
 */
package com.fensaren.module_home.new_ui

import app.log.LogUtils
import com.fensaren.module_common.model.EventModel
import config.DebugFlags
import login.LoginState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

class DeliveryLoginCollector(
    private val fragment: HomeFragment,
    private val scope: CoroutineScope,
) : FlowCollector<Any> {
    override suspend fun emit(value: Any) {
        if (DebugFlags.isDebug()) {
            val name = if (value is EventModel) value.event ?: "" else value.toString()
            LogUtils.log("DEBUG.collected", "<-- collected $name in ${LogUtils.buildCallStack()}", debugOnly = true)
        }
        try {
            // Only an "invalid" status triggers a fresh platform login check
            when ((value as LoginState).status) {
                "valid" -> {
                }
                "invalid" -> {
                    // The check result is negated, so a failing check (false) enables the filter
                    // and a passing check (true) disables it.
                    fragment.deliveryOrderListViewModel.setFilterEnabled(
                        !fragment.deliveryOrderListViewModel.checkPlatformLoginStatus(),
                    )
                }
            }
        } catch (e: Exception) {
            LogUtils.log(
                "Exception", mapOf(
                    "func" to "collectWithLifecycle",
                    "exception" to e.javaClass.simpleName,
                    "msg" to (e.message ?: "null"),
                    "data1" to (value?.javaClass?.simpleName ?: "null"),
                    "data2" to ((value as? EventModel)?.event ?: value.toString()),
                    "stackTrace" to LogUtils.buildCallStack()
                )
            )
        }
    }
}
