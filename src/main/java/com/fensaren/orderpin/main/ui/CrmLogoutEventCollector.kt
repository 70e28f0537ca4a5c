/*
 * Handles CRM events arriving on a flow. The event crm_event_unlogin_customer marks the CRM state
 * as logged out and clears the stored user. Other EventModel names do nothing, and values that are
 * not EventModel are only logged.
 */
package com.fensaren.orderpin.main.ui

import com.fensaren.module_common.model.EventModel
import debug.DebugFlags
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import app.log.LogUtils

class CrmLogoutEventCollector(
    private val scope: CoroutineScope,
    private val activity: MainActivity
) : FlowCollector<Any> {
    override suspend fun emit(value: Any) {
        // When debug is on, every value is traced with its call stack and persisted, including
        // values that are not EventModel.
        if (DebugFlags.isDebug()) {
            val event = when (value) {
                is EventModel -> value.event ?: ""
                else -> value.toString()
            }
            LogUtils.log("DEBUG.collected", "<-- collected $event in ${LogUtils.buildCallStack()}", persist = true)
        }
        try {
            // The cast also works as the type check: a value that is not EventModel throws here
            // and goes to the catch, which logs it and keeps collecting.
            val event = value as EventModel
            if (event.event == "crm_event_unlogin_customer") {
                activity.mainViewModel.crmState().setLoggedIn(false)
                activity.mainViewModel.crmState().userState().value = null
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
