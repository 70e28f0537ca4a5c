/*
 * Handles quick switch PIN login events from a collected flow. The success event calls showSetting
 * with force = true on the home view model and then notifies the shift view model of the quick
 * switch login. The show event makes the PIN login visible. Other events do nothing, and values
 * that are not an EventModel are caught as ClassCastException and logged.
 */
package com.fensaren.module_home.new_ui

import app.log.LogUtils
import com.fensaren.module_common.model.EventModel
import config.DebugFlags
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

class QuickSwitchEventCollector(
    private val fragment: HomeFragment,
    private val scope: CoroutineScope,
) : FlowCollector<Any> {
    override suspend fun emit(value: Any) {
        // Debug logging runs before the cast, so values that then fail the cast are still
        // recorded.
        if (DebugFlags.isDebug()) {
            val name = if (value is EventModel) value.event ?: "" else value.toString()
            LogUtils.log("DEBUG.collected", "<-- collected $name in ${LogUtils.buildCallStack()}", debugOnly = true)
        }
        try {
            val model = value as EventModel
            if (model.event == "quickly_switch_pin_login_event_success") {
                fragment.homeViewModel.showSetting(force = true)
                fragment.shiftViewModel.onQuickSwitchLogin()
            } else if (model.event == "quickly_switch_pin_login_event_show") {
                fragment.loginViewModel.setPinLoginVisible(true)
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
