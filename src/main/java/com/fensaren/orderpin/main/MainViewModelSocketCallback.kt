/*
 * Reacts to events from the shared AppWebSocketManager singleton on behalf of a MainViewModel. A
 * reconnect request runs in the view model's coroutine scope, clears the manager's shouldReconnect
 * flag, then lets the model decide whether to reconnect. A disconnect whose reason is "other
 * device login" logs the user out. Every callback uploads a log entry, and a successful connection
 * also clears shouldReconnect.
 */
package com.fensaren.orderpin.main

import androidx.lifecycle.viewModelScope
import app.log.LogUtils
import app.websocket.AppWebSocketManager
import com.fensaren.project_common.net.AuthManager
import kotlinx.coroutines.launch

class MainViewModelSocketCallback(private val model: MainViewModel): AppWebSocketManager.WebSocketCallback {
    /**
     * The before values are captured ahead of the flag change, so the log shows the manager's
     * state as the request arrived; launching in viewModelScope ties the work to the view model's
     * lifetime.
     */
    override fun onReconnectNeeded(message: String?) {
        val manager = AppWebSocketManager.getInstance()
        model.viewModelScope.launch {
            try {
                LogUtils.log(
                    "WebSocket", mapOf(
                        "msg" to "timeoutConnectException.called",
                        "needReconnect_before" to manager.shouldReconnect,
                        "isConnecting_before" to manager.isConnecting,
                        "reason" to (message ?: "null")
                    ), upload = true
                )
                // This is cleared before the device check, so even the other-device case leaves no
                // pending reconnect flag.
                manager.shouldReconnect = false
                // Logged in on another device: no reconnect
                if(message == "other device login"){
                    return@launch
                }
                if (model.canReconnectWebSocket()) {
                    model.reconnectWebSocket()
                }
            } catch (e: Exception) {
                LogUtils.log("Exception", mapOf(
                    "msg" to "Exception in timeoutConnectException.launch block",
                    "error" to "${e::class.java.name}: ${e.message}",
                    "stackTrace" to e.stackTraceToString()
                ), upload = true)
            }
        }
    }

    override fun onDisconnected(message: String?, wasClean: Boolean) {
        LogUtils.log(
            "WebSocket", mapOf(
                "msg" to "WebSocket:AppWebSocketManager disconnected",
                "reason" to message,
                "reconnect" to wasClean
            ), upload = true
        )
        // This is the same reason string as the reconnect path, but here it ends the session
        // rather than only skipping a reconnect.
        if(message == "other device login"){
            AuthManager.logout()
        }
    }

    override fun onSubscribed() {
        LogUtils.log("WebSocket", "WebSocket:AppWebSocketManager subscribed", upload = true)
    }

    override fun onConnected() {
        AppWebSocketManager.getInstance().shouldReconnect = false
        LogUtils.log("WebSocket", "WebSocket:AppWebSocketManager connected", upload = true)
    }

    override fun onLeave() {
        LogUtils.log("WebSocket", "WebSocket:AppWebSocketManager unSubscribed", upload = true)
    }

    override fun error(message: String?) {
        LogUtils.log("WebSocket", "WebSocket:AppWebSocketManager error = $message", upload = true)
    }
}
