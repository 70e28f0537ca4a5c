package common

import app.common.ui.ToastManager

/** The app-wide event flow ("main_event_*" events, ToastManager.eventFlow). */
object GlobalEventsManager {
    fun getEventFlow() = ToastManager.eventFlow
}
