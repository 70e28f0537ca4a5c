package lock

import app.event.EventBusHolder

/** Locks the POS screen: the PIN login is shown over the current page (EventBusHolder.lockScreen). */
object ScreenLocker {
    suspend fun lock() = EventBusHolder.lockScreen()
}
