package app.websocket

import android.app.Application
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import realtime.OrderPinEvents
import realtime.RealtimeServer

/**
 * AppWebSocketManager against the realtime server stand-in (stubs/server/realtime): it connects as
 * MainViewModel.openWebSocket does (close, then connect with the user id and token), subscribes to
 * the channel the connect reply names, and a new dine-in order published there reaches the flow
 * the home screen collects.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AppWebSocketManagerTest {

    private lateinit var server: RealtimeServer

    private val subscribed = CountDownLatch(1)

    private val callback = object : AppWebSocketManager.WebSocketCallback {
        override fun onConnected() {}
        override fun onLeave() {}
        override fun onSubscribed() = subscribed.countDown()
        override fun error(msg: String?) {}
        override fun onReconnectNeeded(reason: String?) {}
        override fun onDisconnected(reason: String?, reconnect: Boolean) {}
    }

    @Before
    fun setUp() {
        server = RealtimeServer()
        System.setProperty(WebSocketHost.WS_URL_PROPERTY, server.start())
    }

    @After
    fun tearDown() {
        AppWebSocketManager.getInstance().close()
        server.shutdown()
        System.clearProperty(WebSocketHost.WS_URL_PROPERTY)
    }

    @Test
    fun newDineInOrderReachesItsCollector() = runBlocking {
        val webSocket = AppWebSocketManager.getInstance()
        webSocket.close()
        webSocket.connect("42", "user-token-42", callback)

        assertTrue("subscribed", subscribed.await(10, TimeUnit.SECONDS))
        assertEquals(listOf("42"), server.clients().values.toList())
        assertEquals(1, server.subscribers("app_42").size)

        assertEquals(1, server.publishToUser("42", OrderPinEvents.newOrder("order-1001")))
        val orderId = withTimeout(10_000) {
            AppWebSocketManager.dineInOrderFlow.first { it == "order-1001" }
        }
        assertEquals("order-1001", orderId)
        // another user's channel has no subscriber here: nothing is sent
        assertEquals(0, server.publishToUser("43", OrderPinEvents.newOrder("order-1002")))
    }

    /** The main screen opens the socket only while no connect is under way: one closed mid-connect is not. */
    @Test
    fun closingMidConnectLeavesNoConnectUnderWay() {
        val webSocket = AppWebSocketManager.getInstance()
        webSocket.connect("42", "user-token-42", callback)
        webSocket.close()

        assertFalse(webSocket.isConnecting)
    }
}
