package dishbus

import app.websocket.AppWebSocketManager
import kotlinx.coroutines.flow.Flow

/** Dish list messages pushed by the backend ("dish_list_need_update", "dish_list_auto_update", ...). */
object DishEventBus {
    fun dishListEvents(): Flow<String> = AppWebSocketManager.dishListStateFlow
}
