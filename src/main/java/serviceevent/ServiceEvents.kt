package serviceevent

import app.websocket.AppWebSocketManager

/** Service calls pushed to the device (a guest calls the waiter). */
object ServiceEvents {
    val eventFlow get() = AppWebSocketManager.fenveTixNotifyFlow
}
