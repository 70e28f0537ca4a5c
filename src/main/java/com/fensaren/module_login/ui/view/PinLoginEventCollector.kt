/*
 * Handles PIN-login result events: success runs the callback, failure shows the error text, and
 * both clear the loading flag; other events are ignored.
 */
package com.fensaren.module_login.ui.view

import androidx.compose.runtime.MutableState
import app.login.util.LoginUtils
import com.fensaren.module_common.model.EventModel
import kotlinx.coroutines.flow.FlowCollector

class PinLoginEventCollector(
    private val onSuccess: () -> Unit,
    private val loadingState: MutableState<Boolean>
) : FlowCollector<EventModel> {
    override suspend fun emit(value: EventModel) {
        when (value.event) {
            "quickly_switch_pin_login_event_success" -> {
                onSuccess.invoke()
                loadingState.value = false
            }
            "quickly_switch_pin_login_event_fail" -> {
                // Data that is null or not a String is shown as an empty message.
                LoginUtils.showLoginError(value.data as? String ?: "")
                loadingState.value = false
            }
        }
    }
}
