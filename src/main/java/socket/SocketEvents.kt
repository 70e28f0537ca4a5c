package socket

import app.websocket.AppWebSocketManager

/**
 * The push messages (app.websocket.AppWebSocketManager) the table page reloads its tables on:
 * table groups changed, an order updated, a sub-order (round) came in, order data pushed, a
 * dine-in order placed, the shop's operation settings changed.
 */
object SocketEvents {
    val refreshFlow get() = AppWebSocketManager.tableGroupFlow
    val updateFlow get() = AppWebSocketManager.orderUpdateFlow
    val syncFlow get() = AppWebSocketManager.subOrderFlow
    val customDataFlow get() = AppWebSocketManager.customDataFlow
    val noticeFlow get() = AppWebSocketManager.dineInOrderFlow
    val statusFlow get() = AppWebSocketManager.operationSettingFlow
}
