package app.websocket

import com.fensaren.module_common.model.EventModel
import kotlinx.coroutines.flow.MutableSharedFlow

/**
 * Every message the realtime server pushes, after AppWebSocketManager has routed it to its own
 * flow (EventModel.data: the PublishDataModel). Web pages receive them through WebSocketClient.
 */
object WebSocketEventBus {
    val eventFlow = MutableSharedFlow<EventModel?>()
}
