package app.websocket

/**
 * The realtime (Centrifugo websocket) server's URL is a setting: the system property
 * "orderpin.ws.url" (or, when that is unset, the environment variable ORDERPIN_WS_URL), e.g.
 * "ws://127.0.0.1:8081/connection/websocket" for runs and tests against the stand-in in
 * stubs/server. Without it the build's own URL (the one AppWebSocketManager names) is used.
 */
object WebSocketHost {

    const val WS_URL_PROPERTY = "orderpin.ws.url"
    const val WS_URL_ENV = "ORDERPIN_WS_URL"

    fun resolve(buildUrl: String): String {
        return System.getProperty(WS_URL_PROPERTY)?.takeIf { it.isNotBlank() }
            ?: System.getenv(WS_URL_ENV)?.takeIf { it.isNotBlank() }
            ?: buildUrl
    }
}
