package websocket

import app.websocket.WebSocketEventBus
import com.fensaren.module_common.model.EventModel
import kotlinx.coroutines.flow.Flow

/** The messages the server pushes over the app's websocket, for web pages to receive. */
object WebSocketClient {
    /** Every pushed message (EventModel.data: the message), as the websocket manager publishes them. */
    fun events(): Flow<EventModel?> = WebSocketEventBus.eventFlow
}
