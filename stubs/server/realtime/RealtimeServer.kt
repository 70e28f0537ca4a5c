// Stand-in for the realtime push server (a Centrifugo server) that the app's
// app.websocket.AppWebSocketManager connects to, for tests and runs. The real server can't be had,
// so this small websocket server on 127.0.0.1 (OkHttp MockWebServer) speaks the Centrifugo client
// protocol that centrifuge-java 0.4.1 uses: binary websocket frames holding length-delimited
// protobuf Command / Reply messages (the protocol classes shipped in the centrifuge-java jar).
// It answers connect (a client id; data {"channel":"app_<userId>"}), subscribe / unsubscribe of the
// client's own app_<userId> channel, and pings; the test publishes the app's OrderPin:* messages
// (see OrderPinEvents) with publish(), which reaches only the clients subscribed to that channel.
// Point the app at it with the setting WebSocketHost reads:
//     System.setProperty("orderpin.ws.url", server.start())
package realtime

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.protobuf.ByteString
import io.github.centrifugal.centrifuge.internal.protocol.Protocol
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.net.InetAddress
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicLong
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.ByteString.Companion.toByteString

class RealtimeServer(
    /** Seconds between the server's pings; the client gives up on a connection whose ping is late. */
    private val pingSeconds: Int = 25,
    /** Whether a connect's user token (the "token" of its connect data) is good for the user; all are by default. */
    private val acceptToken: (userId: String, userToken: String) -> Boolean = { _, _ -> true },
) {
    /** One websocket connection and what it has done on it. */
    inner class Connection : WebSocketListener() {
        @Volatile var socket: WebSocket? = null
        /** Set once the connect command succeeded. */
        @Volatile var clientId: String? = null
        @Volatile var userId: String? = null
        val channels: MutableSet<String> = ConcurrentHashMap.newKeySet()

        override fun onOpen(webSocket: WebSocket, response: Response) {
            socket = webSocket
            connections += this
        }

        override fun onMessage(webSocket: WebSocket, bytes: okio.ByteString) {
            val input = ByteArrayInputStream(bytes.toByteArray())
            try {
                while (input.available() > 0) {
                    handle(this, Protocol.Command.parseDelimitedFrom(input) ?: break)
                }
            } catch (e: Exception) {
                webSocket.close(3501, "bad request")
                drop(this)
            }
        }

        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            webSocket.close(1000, null)
            drop(this)
        }

        override fun onClosed(webSocket: WebSocket, code: Int, reason: String) = drop(this)

        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) = drop(this)
    }

    private val server = MockWebServer()
    private val connections: MutableSet<Connection> = ConcurrentHashMap.newKeySet()
    private val offsets = ConcurrentHashMap<String, AtomicLong>()
    private val epoch = UUID.randomUUID().toString().take(8)
    private val lock = Object()
    private var pinger: ScheduledExecutorService? = null

    /** The websocket URL to give the app, e.g. "ws://127.0.0.1:41234/connection/websocket". Valid after start(). */
    val url: String
        get() = "ws://127.0.0.1:${server.port}$PATH"

    /** Starts on a free port of 127.0.0.1 and returns [url]. */
    fun start(): String {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse =
                if (request.requestUrl?.encodedPath == PATH) {
                    MockResponse().withWebSocketUpgrade(Connection())
                        .setHeader("Sec-WebSocket-Protocol", "centrifuge-protobuf")
                } else {
                    MockResponse().setResponseCode(404)
                }
        }
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        pinger = Executors.newSingleThreadScheduledExecutor { Thread(it, "realtime-ping").apply { isDaemon = true } }
            .also { it.scheduleAtFixedRate(::pingAll, pingSeconds.toLong(), pingSeconds.toLong(), TimeUnit.SECONDS) }
        return url
    }

    fun shutdown() {
        pinger?.shutdownNow()
        connections.toList().forEach { it.socket?.close(1001, "shutdown"); drop(it) }
        server.shutdown()
    }

    /** The client ids of the connected clients and the user each connected as. */
    fun clients(): Map<String, String> =
        connections.mapNotNull { c -> c.clientId?.let { it to (c.userId ?: "") } }.toMap()

    /** The client ids subscribed to [channel]. */
    fun subscribers(channel: String): Set<String> =
        connections.filter { channel in it.channels }.mapNotNull { it.clientId }.toSet()

    /** Waits until at least one client is subscribed to [channel]; false when [timeoutMs] ran out. */
    fun awaitSubscribed(channel: String, timeoutMs: Long = 10_000): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        synchronized(lock) {
            while (subscribers(channel).isEmpty()) {
                val left = end - System.currentTimeMillis()
                if (left <= 0) return false
                lock.wait(left)
            }
        }
        return true
    }

    /** Publishes [data] to [channel]; returns how many subscribed clients it was sent to. */
    fun publish(channel: String, data: ByteArray): Int {
        val pub = Protocol.Publication.newBuilder()
            .setData(ByteString.copyFrom(data))
            .setOffset(offsets.getOrPut(channel) { AtomicLong() }.incrementAndGet())
            .build()
        val push = Protocol.Reply.newBuilder()
            .setPush(Protocol.Push.newBuilder().setChannel(channel).setPub(pub))
            .build()
        return connections.filter { channel in it.channels }.count { c -> c.socket?.let { send(it, push) } == true }
    }

    /** Publishes a message (JSON text, e.g. from [OrderPinEvents]) to the user's channel app_<userId>. */
    fun publishToUser(userId: String, message: String): Int = publish(channelOf(userId), message.toByteArray())

    private fun handle(c: Connection, cmd: Protocol.Command) {
        val ws = c.socket ?: return
        val reply = Protocol.Reply.newBuilder().setId(cmd.id)
        when {
            cmd.hasConnect() -> {
                val userId = cmd.connect.token.removePrefix(CHANNEL_PREFIX)
                val userToken = try {
                    JsonParser.parseString(cmd.connect.data.toStringUtf8()).asJsonObject.get("token")?.asString ?: ""
                } catch (e: Exception) {
                    ""
                }
                if (c.clientId != null) {
                    reply.setError(error(107, "bad request"))
                } else if (!cmd.connect.token.startsWith(CHANNEL_PREFIX) || userId.isEmpty() || !acceptToken(userId, userToken)) {
                    reply.setError(error(101, "unauthorized"))
                } else {
                    c.userId = userId
                    c.clientId = UUID.randomUUID().toString()
                    val data = JsonObject().apply { addProperty("channel", channelOf(userId)) }
                    reply.setConnect(
                        Protocol.ConnectResult.newBuilder()
                            .setClient(c.clientId)
                            .setVersion("0.0.0-stand-in")
                            .setData(ByteString.copyFromUtf8(data.toString()))
                            .setPing(pingSeconds)
                            .setPong(true)
                    )
                }
            }
            c.clientId == null -> reply.setError(error(101, "unauthorized"))
            cmd.hasSubscribe() -> {
                val channel = cmd.subscribe.channel
                if (channel != channelOf(c.userId ?: "")) {
                    reply.setError(error(103, "permission denied"))
                } else if (!c.channels.add(channel)) {
                    reply.setError(error(105, "already subscribed"))
                } else {
                    reply.setSubscribe(
                        Protocol.SubscribeResult.newBuilder()
                            .setEpoch(epoch)
                            .setOffset(offsets.getOrPut(channel) { AtomicLong() }.get())
                    )
                    synchronized(lock) { lock.notifyAll() }
                }
            }
            cmd.hasUnsubscribe() -> {
                c.channels.remove(cmd.unsubscribe.channel)
                reply.setUnsubscribe(Protocol.UnsubscribeResult.getDefaultInstance())
            }
            cmd.hasPing() -> reply.setPing(Protocol.PingResult.getDefaultInstance())
            // an empty command answers a ping (pong); sends and anything else without an id get no reply
            cmd.id == 0 -> return
            else -> reply.setError(error(108, "not available"))
        }
        send(ws, reply.build())
    }

    private fun pingAll() {
        val ping = Protocol.Reply.getDefaultInstance()
        connections.filter { it.clientId != null }.forEach { c -> c.socket?.let { send(it, ping) } }
    }

    private fun drop(c: Connection) {
        connections -= c
        c.channels.clear()
    }

    private fun send(ws: WebSocket, reply: Protocol.Reply): Boolean {
        val out = ByteArrayOutputStream()
        reply.writeDelimitedTo(out)
        return ws.send(out.toByteArray().toByteString())
    }

    private fun error(code: Int, message: String) =
        Protocol.Error.newBuilder().setCode(code).setMessage(message).build()

    companion object {
        const val PATH = "/connection/websocket"
        const val CHANNEL_PREFIX = "app_"

        /** The channel a user's pushes go to (what the connect reply names). */
        fun channelOf(userId: String) = CHANNEL_PREFIX + userId
    }
}
