package app.websocket

/*
 * The names MainViewModel and its socket callback use for AppWebSocketManager's members.
 */

internal fun AppWebSocketManager.Companion.getInstance(): AppWebSocketManager = instance

/** True while a connect is under way (cleared when it succeeds, fails or disconnects). */
internal val AppWebSocketManager.isConnecting: Boolean
    get() = connecting

internal var AppWebSocketManager.needReconnect: Boolean
    get() = shouldReconnect
    set(value) {
        shouldReconnect = value
    }

/** Closes the connection and drops the client, its subscription and callback. */
internal fun AppWebSocketManager.close() = disconnect()
