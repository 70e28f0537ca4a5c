/*
 * Keeps one realtime connection to a server through the centrifuge client library, subscribes to
 * the channel the server names on connect, and passes each publication to app-wide flows.
 * connect() installs an event listener, builds the client and starts it. onConnected then parses
 * the channel and calls subscribe(), whose publications go through handleMessage() into
 * publishDataHandle(). That method routes each message by msgType to the companion flows and then
 * to WebSocketEventBus. A disconnect of the current client starts a coroutine that asks the
 * callback to reconnect every 5 seconds until shouldReconnect is cleared, and disconnect() stops
 * that loop and drops the connection state.
 */
package app.websocket

import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.TimeUtils
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.Utils
import com.fensaren.data.ws.model.ConnectedDataModel
import com.fensaren.data.ws.model.OrderTypeConvertData
import com.fensaren.export_db.entity.CustomData
import com.fensaren.export_db.entity.PublishDataModel
import com.fensaren.module_common.ext.emitWithDebugLog
import com.fensaren.module_common.model.EventModel
import com.fensaren.project_common.cache.CacheKeys
import com.fensaren.project_common.cache.CacheStore
import com.fensaren.project_common.log.LogFilter
import app.debug.DebugFlags
import app.log.LogUtils
import app.util.FlavorUtil
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import io.github.centrifugal.centrifuge.Client
import io.github.centrifugal.centrifuge.UnsubscribedEvent
import io.github.centrifugal.centrifuge.ConnectedEvent
import io.github.centrifugal.centrifuge.DisconnectedEvent
import io.github.centrifugal.centrifuge.ErrorEvent
import io.github.centrifugal.centrifuge.EventListener
import io.github.centrifugal.centrifuge.MessageEvent
import io.github.centrifugal.centrifuge.Options
import io.github.centrifugal.centrifuge.PublicationEvent
import io.github.centrifugal.centrifuge.SubscriptionErrorEvent
import io.github.centrifugal.centrifuge.SubscribedEvent
import io.github.centrifugal.centrifuge.Subscription
import io.github.centrifugal.centrifuge.SubscriptionEventListener

/**
 * Used through the companion instance. The connection fields below are replaced by connect() and
 * cleared together by disconnect().
 */
internal class AppWebSocketManager {
    /**
     * The current client. Listener events from any other client are ignored by comparing against
     * this field, so once it is replaced, events from the earlier client count as stale.
     */
    private var socketClient: Client? = null
    /**
     * The listener and subscription handlers read this field when each event arrives, so once
     * disconnect() nulls it they stop reporting.
     */
    private var callback: WebSocketCallback? = null
    /**
     * The only channel subscription kept; subscribe() removes it before creating the next one.
     */
    private var channelSubscription: Subscription? = null
    /**
     * Built by setUpEventListener() and passed to the client in initClient(), so it must be set
     * before the client is created.
     */
    private var socketListener: EventListener? = null
    /**
     * Set just before the client starts connecting. It is cleared by onConnected, onError,
     * onDisconnected, a failed connect() and disconnect().
     */
    var connecting = false
        private set
    /**
     * Written from listener callbacks and the caller's thread while the retry coroutine on the IO
     * dispatcher reads it, hence volatile. Clearing it ends that loop at its next check.
     */
    @Volatile var shouldReconnect = true

    companion object {
        private var webSocketManager: AppWebSocketManager? = null
        /**
         * Created on first read and reused after that. disconnect() does not reset it, so the same
         * manager serves later connects.
         */
        val instance: AppWebSocketManager
            get() {
                if (webSocketManager == null) {
                    webSocketManager = AppWebSocketManager()
                }
                return webSocketManager!!
            }
        /**
         * These flows have no replay. With collectors present, emit suspends until each one takes
         * the value; with none, the event is dropped, and a collector that starts later never sees
         * earlier events.
         */
        val barTabFlow = MutableSharedFlow<EventModel>()
        val orderTypeConvertFlow = MutableSharedFlow<EventModel>()
        /**
         * Each replay = 1 flow keeps its latest value, usually the message bizId, so a collector
         * that starts after the message still gets the last one. Emit can suspend while a
         * collector is still handling the previous value.
         */
        val dineInOrderFlow = MutableSharedFlow<String>(replay = 1)
        val newOrderDeliveryFlow = MutableSharedFlow<String>(replay = 1)
        val onlineOrderFlow = MutableSharedFlow<String>(replay = 1)
        val selfDeliveryFlow = MutableSharedFlow<String>(replay = 1)
        val selfPickupFlow = MutableSharedFlow<String>(replay = 1)
        val orderUpdateFlow = MutableSharedFlow<String>(replay = 1)
        val printJobFlow = MutableSharedFlow<String>(replay = 1)
        /**
         * DROP_OLDEST with replay 1 means emit never suspends. A new bizId replaces the held one,
         * so a slow collector may skip values in between.
         */
        val fenveTixNotifyFlow =
            MutableSharedFlow<String>(replay = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST)
        val fenveTixHandleFlow =
            MutableSharedFlow<String>(replay = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST)

        /**
         * 通知本地菜品列表更新
         */
        val dishListStateFlow = MutableStateFlow<String>("dish_list_updated")

        val logFilterFlow = MutableSharedFlow<CustomData>(replay = 1)

        val logUploadFlow = MutableSharedFlow<CustomData>(replay = 1)

        /**
         * 本机打印
         */
        val localPrintChannel = Channel<CustomData>(capacity = Channel.UNLIMITED)

        /**
         * 打印机同步
         */
        val printerSyncFlow = MutableSharedFlow<String>(replay = 1)

        /**
         * 子订单
         */
        val subOrderFlow = MutableSharedFlow<CustomData>(replay = 1)

        val customDataFlow = MutableSharedFlow<CustomData>(replay = 1)
        /**
         * This flow and the settings flows below receive only the bizId of the update message, not
         * the changed settings themselves.
         */
        val shopVersionFlow = MutableSharedFlow<String>(replay = 1)
        val paymentSettingFlow = MutableSharedFlow<String>(replay = 1)
        val operationSettingFlow = MutableSharedFlow<String>(replay = 1)
        val companySettingFlow = MutableSharedFlow<String>(replay = 1)
        val topUpRuleFlow = MutableSharedFlow<String>(replay = 1)
        val thirdPartyDeliverySettingFlow = MutableSharedFlow<String>(replay = 1)
        val tableGroupFlow = MutableSharedFlow<String>(replay = 1)
        val extraOptionListFlow = MutableSharedFlow<String>(replay = 1)
        val pinSupportFlow = MutableSharedFlow<String>(replay = 1)
        val dishesSettingFlow = MutableSharedFlow<String>(replay = 1)
        val autoPrintSettingFlow = MutableSharedFlow<String>(replay = 1)
        val onlineOrderStatusSettingFlow = MutableSharedFlow<String>(replay = 1)
        val smsSettingFlow = MutableSharedFlow<String>(replay = 1)

        /** [instance], under the name MainViewModel and its socket callback call. */
        @JvmName("obtainInstance")
        fun getInstance(): AppWebSocketManager = instance
    }

    /** True while a connect is under way (cleared when it succeeds, fails or disconnects). */
    val isConnecting: Boolean
        get() = connecting

    /**
     * Alias of shouldReconnect. Setting it false from outside also stops a running retry loop at
     * its next check.
     */
    var needReconnect: Boolean
        get() = shouldReconnect
        set(value) {
            shouldReconnect = value
        }

    /** Closes the connection and drops the client, its subscription and callback. */
    fun close() = disconnect()

    /**
     * IO scope for the retry loop. Its handler logs failures from launched jobs, so they do not
     * reach the default handler.
     */
    private val scope = CoroutineScope(Dispatchers.IO + SocketExceptionHandler())
    /**
     * Handle of the current retry loop. disconnect() and onConnected cancel it, and onDisconnected
     * cancels it before launching another, so only the newest loop is kept here.
     */
    var timeoutJob: Job? = null

    class SocketExceptionHandler : AbstractCoroutineContextElement(CoroutineExceptionHandler),
        CoroutineExceptionHandler {
        /**
         * Logs the exception class and its message, or the literal "null" when there is none,
         * under the fun name checkSocketTimeScope with the engineering flag.
         */
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            LogUtils.writeLog(
                "Exception", mapOf(
                    "fun" to "checkSocketTimeScope",
                    "exception" to exception.javaClass.name,
                    "message" to (exception.message ?: "null"),
                ),
                isEngineering = true
            )
        }
    }

    /**
     * 断开连接并清空所有实例变量
     */
    fun disconnect() {
        // Cancelling first stops any pending onReconnectNeeded call before the flag changes below.
        timeoutJob?.cancel()
        // Cleared even when there is no client, so a retry loop that is still running exits at its
        // next check.
        this.shouldReconnect = false
        // When no client exists, callback and socketListener are left as they are; only the job
        // and the flag are touched.
        socketClient?.let { client ->
            channelSubscription?.let {
                // The subscription is removed from the client before the client itself
                // disconnects.
                client.removeSubscription(it)
                channelSubscription = null
            }
            client.disconnect()
            // After this, any disconnect event the old client emits fails the client ==
            // socketClient check in onDisconnected, so it starts no retry loop.
            socketClient = null
            // A connect still under way is dropped with its client, whose disconnect event is then
            // ignored as stale; left set, the flag would make every later open skip.
            connecting = false
            // With callback null, the listener stops reporting, and the retry loop's reconnect
            // condition, which needs a non-null callback, no longer fires.
            callback = null
            socketListener = null
        }
    }

    /**
     * Starts a fresh client for the given user. Any previous client is not disconnected here, but
     * once socketClient is replaced, its events are treated as stale.
     */
    fun connect(
        userId: String,
        userToken: String,
        callback: WebSocketCallback
    ) {
        // Records the state before connecting, with the token masked.
        LogUtils.writeLog(
            "WebSocket", mapOf(
                "msg" to "AppWebSocketManager.openWebSocket",
                "isConnecting_before" to connecting,
                "client_null_before" to (socketClient == null),
                "userId" to userId,
                "userToken" to "***"
            ),
            isEngineering = true
        )
        // Must come before initClient(), because the listener is passed into the Client
        // constructor. In the other order, the new client would get the earlier listener, or null
        // on the first connect.
        setUpEventListener(callback)
        initClient(userId, userToken)
        // Set before connect() so that isConnecting reads true even if client events arrive before
        // this method returns.
        connecting = true
        try {
            // Only starts the connection; success is reported later in onConnected.
            socketClient?.connect()
            LogUtils.writeLog(
                "WebSocket",
                "AppWebSocketManager.connect() called successfully",
                isEngineering = true
            )
            // Clearing the flag here means a retry loop left from an earlier disconnect exits at
            // its next 5-second check once a new connect has been started.
            shouldReconnect = false
        } catch (e: Exception) {
            LogUtils.writeLog(
                "Exception",
                mapOf(
                    "fun" to "openWebSocket.connect throw Exception",
                    "exception" to e.javaClass.name,
                    "message" to (e.message ?: "null"),
                    "isConnecting" to connecting
                ),
                isEngineering = true
            )
            // Shows the exception message, or a fixed fallback text when there is none. The
            // rethrow below leaves the rest of the handling to the caller.
            ToastUtils.showShort(e.message ?: "WebSocket connection failed")
            // Reset before rethrowing, so a failed start does not leave isConnecting stuck at
            // true.
            connecting = false
            throw e
        }
    }

    /**
     * Decodes the payload with the platform default charset and parses it as PublishDataModel. On
     * a parse failure the stack trace is printed and the message is dropped, and null data is
     * ignored.
     */
    private fun handleMessage(data: ByteArray?) {
        if (data != null) {
            var publishDataModel: PublishDataModel? = null
            try {
                val dataString = String(data)
                // Raw data is logged, except for messages whose text contains either of the two
                // print types.
                if (!dataString.contains("OrderPin:Print:LocalAutoPrint") && !dataString.contains(
                        "OrderPin:Print:Label"
                    )
                ) {
                    LogUtils.writeLog("WebSocketData", "Socket Data: $dataString")
                }
                publishDataModel = GsonUtils.fromJson(dataString, PublishDataModel::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            if (publishDataModel != null) {
                // runBlocking makes the subscription callback thread wait until
                // publishDataHandle() has finished every emit, including ones suspended by slow
                // collectors, before this method returns.
                runBlocking { publishDataHandle(publishDataModel) }
            }
        }
    }

    private fun initClient(userId: String, userToken: String) {
        // Dev builds use the development endpoint; every other build uses the production one.
        val socketUrl = if (FlavorUtil.isDevBuild())
            "ws://dev-us.api.example/centrifugo/connection/websocket"
        else
            "wss://ws.us.example/centrifugo/connection/websocket"
        val opt = Options()
        opt.setHeaders(mapOf("Content-Type" to "text/plain"))
        opt.setTimeout(40000)
        // The connect payload is JSON holding the user token, device "app" and version "v2", sent
        // as bytes through setData.
        val params = GsonUtils.toJson(
            mapOf("token" to userToken, "device" to "app", "version" to "v2")
        ).toByteArray()
        opt.setData(params)
        // The URL passes through WebSocketHost.resolve() before the client is built with the
        // listener set up just before.
        socketClient = Client(WebSocketHost.resolve(socketUrl), opt, socketListener)
        // The client token is "app_" plus the user id, so user 42 gives "app_42". The user token
        // itself travels only in the data payload above.
        socketClient?.setToken("app_$userId")
    }

    private fun setUpEventListener(
        webSocketCallback: WebSocketCallback?
    ) {
        // Stored in the field, which the listener reads when each event arrives instead of
        // capturing this parameter.
        this.callback = webSocketCallback
        socketListener = object : EventListener() {
            // 连接成功
            override fun onConnected(client: Client?, event: ConnectedEvent?) {
                // A null event or null data is ignored, which leaves connecting and any retry loop
                // as they were.
                event?.let {
                    it.data?.let { msg ->
                        try {
                            // The connect reply must name the channel to join. A parse failure is
                            // logged and reported through callback.error, and connecting is not
                            // cleared on that path.
                            val connected = GsonUtils.fromJson(
                                String(msg),
                                ConnectedDataModel::class.java
                            )
                            // onConnected is reported before subscribe(), so the callback always
                            // sees the connect before onSubscribed.
                            callback?.onConnected()
                            subscribe(connected.channel)
                            shouldReconnect = false
                            // Stops any retry loop still running from an earlier disconnect.
                            timeoutJob?.cancel()
                            connecting = false
                        } catch (e: Exception) {
                            LogUtils.writeLog(
                                "Exception", mapOf(
                                    "fun" to "setUpEventListener",
                                    "phase" to "onConnect",
                                    "exceptionName" to e.javaClass.simpleName,
                                    "isConnecting" to connecting.toString()
                                )
                            )
                            callback?.error(e.message)
                        }
                    }
                }
            }

            // 断开连接
            override fun onDisconnected(client: Client?, event: DisconnectedEvent?) {
                LogUtils.writeLog(
                    "WebSocket", mapOf(
                        "msg" to if (client != socketClient) "AppWebSocketManager.onDisconnect(stale_callback_ignored)" else "AppWebSocketManager.onDisconnect",
                        "reason" to (event?.reason ?: "null"),
                        "sdk_reconnect_flag" to (event?.code ?: "null"),
                        "webSocketCallback_null" to (callback == null),
                        "timeoutJob_was_active" to (timeoutJob?.isActive ?: "null"),
                        "is_stale_callback" to (client != socketClient)
                    ),
                    isEngineering = true
                )
                // Events from a replaced or closed client stop here after logging, so only the
                // current client's disconnect can change state or start a retry loop.
                if (client != socketClient) return
                shouldReconnect = true
                // A disconnect whose reason is exactly "other device login" keeps shouldReconnect
                // false, so no retry loop is launched. Any other reason, including null, starts
                // one.
                if (event?.reason == "other device login") {
                    shouldReconnect = false
                    connecting = false
                }
                // The reconnect argument is false on this path whatever the reason.
                callback?.onDisconnected(event?.reason, false)
                connecting = false
                // Cancelled before a new loop is launched, so an older loop cannot keep calling
                // onReconnectNeeded alongside the new one.
                timeoutJob?.cancel()
                val reason = event?.reason
                if (shouldReconnect) {
                    // Timeline: disconnect at 0 s, first check at 5 s, then every 5 s. Each check
                    // calls onReconnectNeeded only when the flag is set, the network is available
                    // and a callback exists. The loop ends once the flag is cleared or the job is
                    // cancelled.
                    timeoutJob = scope.launch {
                        // The flag may already have been cleared between the check above and the
                        // start of the coroutine.
                        if (!shouldReconnect) return@launch
                        delay(5000)
                        while (true) {
                            val networkAvailable = NetworkUtils.isAvailable()
                            LogUtils.writeLog(
                                "WebSocket", mapOf(
                                    "msg" to "timeoutJob.check",
                                    "needReconnect" to shouldReconnect,
                                    "networkAvailable" to networkAvailable,
                                    "webSocketCallback_null" to (callback == null)
                                ),
                                isEngineering = true
                            )
                            if (shouldReconnect && networkAvailable && callback != null) {
                                LogUtils.writeLog(
                                    "WebSocket",
                                    "timeoutJob.triggering_reconnect",
                                    isEngineering = true
                                )
                                // Called again on every pass while the flag stays set, so the
                                // callback side starts the new connect. connect() then clears the
                                // flag, and the loop exits at its next check.
                                callback?.onReconnectNeeded(reason)
                            }
                            if (!shouldReconnect) return@launch
                            delay(5000)
                        }
                    }
                }
            }

            // 连接错误
            override fun onError(client: Client?, event: ErrorEvent?) {
                // The message may be null. The log gets the literal "null", but callback.error
                // receives the raw null.
                val errorMsg = event?.error?.message ?: "null"
                LogUtils.writeLog(
                    "WebSocket", mapOf(
                        "msg" to "AppWebSocketManager.onError",
                        "reason" to errorMsg,
                        "webSocketCallback_null" to (callback == null),
                        "timeoutJob_was_active" to (timeoutJob?.isActive ?: "null")
                    ),
                    isEngineering = true
                )
                super.onError(client, event)
                // An error clears connecting but leaves shouldReconnect and the retry loop
                // untouched.
                connecting = false
                callback?.error(event?.error?.message)
            }

            // 收到消息
            override fun onMessage(client: Client?, event: MessageEvent?) {
                // Server messages outside subscriptions are only logged; they never reach
                // publishDataHandle().
                val data = event?.data ?: "null"
                LogUtils.writeLog(
                    "WebSocket", mapOf(
                        "msg" to "AppWebSocketManager.onMessage",
                        "data" to data,
                        "webSocketCallback_null" to (callback == null),
                        "timeoutJob_was_active" to (timeoutJob?.isActive ?: "null")
                    ),
                    isEngineering = true
                )
                super.onMessage(client, event)
            }
        }
    }

    /**
     * Replaces the current subscription: the old one is unsubscribed and removed from the client
     * first, so at most one channel subscription is held. With no client, the field becomes null
     * and nothing is subscribed.
     */
    fun subscribe(channel: String) {
        channelSubscription?.let { it.unsubscribe(); socketClient?.removeSubscription(it) }
        channelSubscription = socketClient?.newSubscription(channel, object : SubscriptionEventListener() {
            // 收到推送
            override fun onPublication(subscription: Subscription?, event: PublicationEvent?) {
                super.onPublication(subscription, event)
                // Publication data goes to handleMessage(). A null event passes null, which is
                // ignored there.
                handleMessage(event?.data)
            }

            // 订阅失败
            override fun onError(subscription: Subscription?, event: SubscriptionErrorEvent?) {
                super.onError(subscription, event)
                // Subscription errors use the same error callback as connection errors, so the
                // callback cannot tell the two apart.
                callback?.error(event?.error?.message)
            }

            // 订阅成功
            override fun onSubscribed(subscription: Subscription?, event: SubscribedEvent?) {
                super.onSubscribed(subscription, event)
                callback?.onSubscribed()
            }

            // 取消订阅
            override fun onUnsubscribed(subscription: Subscription?, event: UnsubscribedEvent?) {
                super.onUnsubscribed(subscription, event)
                // The unsubscribe event is reported to the callback as onLeave.
                callback?.onLeave()
            }
        })
        // centrifuge-java 0.4: a new subscription starts only on subscribe().
        channelSubscription?.subscribe()
    }

    /**
     * Routes one parsed publication by msgType. Most types emit only the bizId to a matching flow.
     * A few decode customData when customDataType has the expected code, and a decode failure
     * drops only that part. Types that match no branch go only to the event bus at the end.
     */
    private suspend fun publishDataHandle(publishDataModel: PublishDataModel) {
        when (publishDataModel.msgType) {
            "OrderPin:Order:Update" -> {
                // The update flow receives the constant type string, not the bizId, and is emitted
                // before any conversion data is decoded.
                emitWithDebugLog(orderUpdateFlow, "OrderPin:Order:Update")

                // Only code 100014 carries order type conversion data; any other code sends just
                // the update signal above.
                if (publishDataModel.customDataType == 100014) {
                    try {
                        val orderTypeConvertData = GsonUtils.fromJson(
                            publishDataModel.customData, OrderTypeConvertData::class.java
                        )
                        val eventModel =
                            EventModel("order_type_convert", orderTypeConvertData)
                        emitWithDebugLog(orderTypeConvertFlow, eventModel)
                    } catch (e: Exception) {
                        // malformed payload is ignored
                    }
                }
            }

            "OrderPin:NewOrder:DineIn" -> emitWithDebugLog(dineInOrderFlow, publishDataModel.bizId)

            "OrderPin:NewOrder:Delivery" -> emitWithDebugLog(
                newOrderDeliveryFlow, publishDataModel.bizId
            )

            "OrderPin:NewOnlineOrder:SelfPickup" -> emitWithDebugLog(
                selfPickupFlow, publishDataModel.bizId
            )

            "OrderPin:NewOnlineOrder:Delivery", "OrderPin:NewOnlineOrder:ThirdParty" -> emitWithDebugLog(
                onlineOrderFlow, publishDataModel.bizId
            )

            "OrderPin:NewOnlineOrder:SelfDelivery" -> emitWithDebugLog(
                selfDeliveryFlow, publishDataModel.bizId
            )

            "OrderPin:FenveTix:Notify" -> emitWithDebugLog(
                fenveTixNotifyFlow, publishDataModel.bizId
            )

            "OrderPin:FenveTix:Handle" -> emitWithDebugLog(
                fenveTixHandleFlow, publishDataModel.bizId
            )

            // 安卓本地打印
            "OrderPin:Printer:LocalPrint:Print" -> {
                // Code 100012 payloads go onto the unlimited channel. trySend never fails for lack
                // of space, and each job waits there until a consumer receives it.
                if (publishDataModel.customDataType == 100012) {
                    try {
                        val customData =
                            GsonUtils.fromJson(publishDataModel.customData, CustomData::class.java)
                        localPrintChannel.trySend(customData)
                    } catch (e: Exception) {
                        // malformed payload is ignored
                    }
                }
            }

            // 日志相关
            "OrderPin:Log:Upload" -> {
                // Other customDataType codes under this type are ignored.
                when (publishDataModel.customDataType) {
                    100003 -> {
                        try {
                            // An unparseable filter becomes funcID -1. That value matches no
                            // branch below and is not saved, but the status report is still
                            // logged.
                            val filter = try {
                                GsonUtils.fromJson(publishDataModel.customData, LogFilter::class.java)
                            } catch (e: Exception) {
                                LogFilter(-1, tags = ArrayList())
                            }
                            // funcID 0 clears the net log tags, and funcID 1 replaces them with
                            // the received list; for example, tags [a, b] leave netFilter.tags as
                            // exactly [a, b].
                            if (filter.funcID == 0) {
                                LogUtils.netFilter.funcID = 0
                                LogUtils.netFilter.tags.clear()
                            } else if (filter.funcID == 1) {
                                LogUtils.netFilter.funcID = 1
                                LogUtils.netFilter.tags.clear()
                                LogUtils.netFilter.tags.addAll(filter.tags)
                            }
                            // Only filters with funcID 0 or 1 are saved under the net log key. A
                            // save failure is logged only when that key is among
                            // CacheKeys.trackedKeys().
                            if (filter.funcID in 0..1) {
                                val key = DebugFlags.netLogFilterKey()
                                try {
                                    CacheStore.putString(
                                        Utils.getApp(), key, GsonUtils.toJson(filter)
                                    )
                                } catch (e: Exception) {
                                    if (CacheKeys.trackedKeys().contains(key)) {
                                        LogUtils.writeLog(
                                            "Exception", mapOf(
                                                "func" to "saveModel",
                                                "key" to key,
                                                "errName" to e.javaClass.simpleName,
                                                "errMsg" to e.message,
                                                "stackTrace" to LogUtils.getStackTrace()
                                            )
                                        )
                                    }
                                }
                            }
                            // Reports the received filter together with the resulting in-memory
                            // state.
                            LogUtils.writeLog(
                                "ReportNetLogStatus", mapOf(
                                    "logFilter" to filter,
                                    "funcID" to LogUtils.netFilter.funcID,
                                    "subFuncID" to LogUtils.logFilter.subFuncID,
                                    "tags" to LogUtils.netFilter.tags
                                ),
                                isEngineering = true
                            )
                        } catch (e: Exception) {
                            LogUtils.writeLog(
                                "Exception", "type_msg_log_upload:10003 e: ${e.message}"
                            )
                        }
                    }

                    100004 -> {
                        try {
                            val filter = try {
                                GsonUtils.fromJson(publishDataModel.customData, LogFilter::class.java)
                            } catch (e: Exception) {
                                LogFilter(-1, tags = ArrayList())
                            }
                            // funcID 0 resets funcID and subFuncID but leaves the tags. funcID 1
                            // sets subFuncID only when one is sent, and funcID 2 also replaces the
                            // tags. funcID 9 calls deleteLogs with the current time string and
                            // changes no filter.
                            if (filter.funcID == 0) {
                                LogUtils.logFilter.funcID = 0
                                LogUtils.logFilter.subFuncID = 0
                            } else if (filter.funcID == 1) {
                                LogUtils.logFilter.funcID = 1
                                filter.subFuncID?.let { LogUtils.logFilter.subFuncID = it }
                            } else if (filter.funcID == 2) {
                                LogUtils.logFilter.funcID = filter.funcID
                                filter.subFuncID?.let { LogUtils.logFilter.subFuncID = it }
                                LogUtils.logFilter.tags.clear()
                                LogUtils.logFilter.tags.addAll(filter.tags)
                            } else if (filter.funcID == 9) {
                                LogUtils.deleteLogs(TimeUtils.getNowString())
                            }
                            // funcID 9 is outside 0..2, so a delete request is carried out but
                            // never saved as the filter.
                            if (filter.funcID in 0..2) {
                                val key = DebugFlags.fileLogFilterKey()
                                try {
                                    CacheStore.putString(
                                        Utils.getApp(), key, GsonUtils.toJson(filter)
                                    )
                                } catch (e: Exception) {
                                    if (CacheKeys.trackedKeys().contains(key)) {
                                        LogUtils.writeLog(
                                            "Exception", mapOf(
                                                "func" to "saveModel",
                                                "key" to key,
                                                "errName" to e.javaClass.simpleName,
                                                "errMsg" to e.message,
                                                "stackTrace" to LogUtils.getStackTrace()
                                            )
                                        )
                                    }
                                }
                            }
                            LogUtils.writeLog(
                                "ReportFileLogStatus", mapOf(
                                    "fileLogFilter" to filter,
                                    "funcID" to LogUtils.logFilter.funcID,
                                    "subFuncID" to LogUtils.logFilter.subFuncID,
                                    "tags" to LogUtils.logFilter.tags
                                ),
                                isEngineering = true
                            )
                        } catch (e: Exception) {
                            LogUtils.writeLog(
                                "Exception", "type_msg_log_upload:10004 e: ${e.message}"
                            )
                        }
                    }
                }
            }

            "OrderPin:BarTab:Update" -> {
                try {
                    // Only code 100011 is decoded and forwarded as an EventModel named after the
                    // message type. A parse failure prints the stack trace and the message still
                    // reaches the event bus.
                    if (publishDataModel.customDataType == 100011) {
                        val customData =
                            GsonUtils.fromJson(publishDataModel.customData, CustomData::class.java)
                        val eventModel =
                            EventModel("OrderPin:BarTab:Update", customData)
                        emitWithDebugLog(barTabFlow, eventModel)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            "OrderPin:CompanySetting:Update" -> emitWithDebugLog(
                companySettingFlow, publishDataModel.bizId
            )

            "OrderPin:TopUpRule:Update" -> emitWithDebugLog(
                topUpRuleFlow, publishDataModel.bizId
            )

            "OrderPin:OperationSetting:Update" -> emitWithDebugLog(
                operationSettingFlow, publishDataModel.bizId
            )

            "OrderPin:PaymentSetting:Update" -> emitWithDebugLog(
                paymentSettingFlow, publishDataModel.bizId
            )

            "OrderPin:ShopVersion:Update" -> emitWithDebugLog(shopVersionFlow, publishDataModel.bizId)

            "OrderPin:ThirdPartyDeliverySetting:Update" -> emitWithDebugLog(
                thirdPartyDeliverySettingFlow, publishDataModel.bizId
            )

            "OrderPin:ShopMenuUpdate" -> {
                // dishListStateFlow is a StateFlow, so setting the value it already holds emits
                // nothing. Two ShopMenuUpdate messages in a row notify collectors once, and they
                // are notified again only after an UpdateDishes message changes the value.
                dishListStateFlow.value = "dish_list_auto_update"
            }

            "OrderPin:UpdateDishes" -> {
                dishListStateFlow.value = "dish_list_need_update"
            }

            "OrderPin:NewOrder:SubOrder" -> {
                // Code 100002 carries sub-order data whose order_id is overwritten with the
                // message bizId. Any other code announces the bizId as a dine-in order instead.
                if (publishDataModel.customDataType == 100002) {
                    try {
                        val customData =
                            GsonUtils.fromJson(publishDataModel.customData, CustomData::class.java)
                        customData.order_id = publishDataModel.bizId
                        emitWithDebugLog(subOrderFlow, customData)
                    } catch (e: Exception) {
                        // malformed payload is ignored
                    }
                } else {
                    emitWithDebugLog(dineInOrderFlow, publishDataModel.bizId)
                }
            }

            "OrderPin:Printer:LocalPrinter:Sync" -> emitWithDebugLog(
                printerSyncFlow, publishDataModel.msgType
            )

            "OrderPin:AutoPrintSetting:Update" -> emitWithDebugLog(
                autoPrintSettingFlow, publishDataModel.bizId
            )

            "OrderPin:DishesSetting:Update" -> emitWithDebugLog(
                dishesSettingFlow, publishDataModel.bizId
            )

            "OrderPin:TableGroup:Update" -> emitWithDebugLog(
                tableGroupFlow, publishDataModel.bizId
            )

            "OrderPin:ExtraOptionList:Update" -> emitWithDebugLog(
                extraOptionListFlow, publishDataModel.bizId
            )

            "OrderPin:SMSSetting:Update" -> emitWithDebugLog(
                smsSettingFlow, publishDataModel.bizId
            )

            "OrderPin:PinSupport:Update" -> emitWithDebugLog(
                pinSupportFlow, publishDataModel.bizId
            )

            "OrderPin:OnlineOrderStatusSetting:Update" -> emitWithDebugLog(
                onlineOrderStatusSettingFlow, publishDataModel.bizId
            )
        }
        // Every parsed message, including types that no branch matched, is finally sent whole to
        // WebSocketEventBus.eventFlow, provided its branch finished without throwing.
        emitWithDebugLog(WebSocketEventBus.eventFlow, EventModel(data = publishDataModel))
    }

    /**
     * onConnected fires once the connect reply is parsed, before subscribing. onSubscribed and
     * onLeave come from the subscription events. error is called from three places: a connect
     * reply parse failure, client errors and subscription errors. onReconnectNeeded is repeated
     * every 5 seconds by the retry loop, and onDisconnected is called only for the current client.
     */
    interface WebSocketCallback {
        /**
         * Socket 已连接
         */
        fun onConnected()

        /**
         * Socket 已离开房间
         */
        fun onLeave()

        /**
         * Socket 已订阅
         */
        fun onSubscribed()

        /**
         * Socket 发生错误
         */
        fun error(msg: String?)

        /**
         * Socket 需要重连
         */
        fun onReconnectNeeded(reason: String?)

        /**
         * Socket 已断开
         */
        fun onDisconnected(reason: String?, reconnect: Boolean)
    }
}
