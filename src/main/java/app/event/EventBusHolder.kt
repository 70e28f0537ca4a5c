package app.event

import com.fensaren.module_common.ext.emitWithDebugLog
import com.fensaren.module_common.model.EventModel
import kotlinx.coroutines.flow.MutableSharedFlow

/**
 * Quick-switch PIN login events: "..._show" asks for the PIN lock screen, "..._success" and
 * "..._fail" report how a PIN login ended.
 */
object EventBusHolder {

    val eventFlow = MutableSharedFlow<EventModel>()

    /** Locks the screen: the PIN login is shown over the current page. */
    suspend fun lockScreen() {
        eventFlow.emitWithDebugLog(EventModel("quickly_switch_pin_login_event_show"))
    }

    suspend fun postLoginEvent() {
        eventFlow.emitWithDebugLog(EventModel("quickly_switch_pin_login_event_success"))
    }

    /** A failed PIN login; [errorType] is the login error shown to the user. */
    suspend fun trackEvent(errorType: String) {
        eventFlow.emitWithDebugLog(EventModel("quickly_switch_pin_login_event_fail", errorType))
    }
}
