package event

import app.websocket.AppWebSocketManager
import kotlinx.coroutines.flow.MutableStateFlow

/** The main screen's refresh requests ("dish_list_auto_update": reload the menu). */
object AppEvents {
    fun refreshEvent(): MutableStateFlow<String> = AppWebSocketManager.dishListStateFlow
}
