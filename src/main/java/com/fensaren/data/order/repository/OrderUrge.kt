/*
 * Sends an urge request for an order in a shop, posting shop_id and order_id as a map, and always
 * yields a BaseModel<Any> instead of throwing. Errors share one logging scheme under "apiError":
 * phase 0 when no connection is found, phase 2 when the server answers with a nonzero code, and
 * phase 1 for anything caught. ApiException then turns anything caught into the returned response.
 * HTTP 401 handling defers to AuthManager's grace period and PIN login state.
 */
package com.fensaren.data.order.repository

import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.AuthManager
import app.log.Defaults
import app.log.LogUtils
import okio.Buffer
import retrofit2.HttpException

suspend fun OrderRepository.orderUrge(
    stackTrace: String,
    shopId: String,
    orderId: String
): BaseModel<Any> {
    return try {
        if (!NetworkUtils.isConnected()) {
            LogUtils.log(
                "apiError",
                mapOf(
                    "phase" to 0,
                    "msg" to "Network disconnect",
                    "stackTrace" to stackTrace
                ),
                upload = true
            )

            // The HttpException thrown here lands in the catch below, so an offline call is logged
            // twice, as phase 0 and phase 1.
            throw HttpException(
                http.ApiResponse.error(-1, null)
            )
        }

        orderApi
            .orderUrge(
                mapOf(
                    "shop_id" to shopId,
                    "order_id" to orderId
                )
            )
            .also {
                // The reply is returned even with a nonzero code; the log uses Defaults.traceId()
                // when the reply has no xid.
                if (it.code != 0) {
                    LogUtils.log(
                        "apiError",
                        mapOf(
                            "phase" to 2,
                            "code" to it.code,
                            "msg" to it.msg,
                            "reason" to it.reason,
                            "data" to it.data,
                            "xid" to (it.xid ?: Defaults.traceId()),
                            "stackTrace" to stackTrace
                        ),
                        upload = true
                    )
                }
            }
    } catch (e: Throwable) {
        // For non-HTTP errors these remain null, so the log shows a null httpMsg and the fallback
        // trace id.
        var xid: String? = null
        var httpMsg: String? = null

        if (e is HttpException) {
            if (e.code() == 401) {
                // During the grace period a 401 is only acted on when it was sent with the current token
                AuthManager.apply {
                    if (isInGracePeriod()) {
                        if (isPinLoginInProgress()) {
                            LogUtils.log(
                                "Exception",
                                mapOf("msg" to "PIN登录进行中收到旧请求的401，已忽略", "stackTrack" to stackTrace)
                            )
                        } else {
                            // A missing Authorization header makes the compared value null, so it
                            // matches only a null currentToken().
                            e.response()?.raw()?.request?.header("Authorization")
                                ?.removePrefix("Bearer ")
                                .let {
                                    if (it == currentToken()) {
                                        onUnauthorized()
                                    } else {
                                        LogUtils.log(
                                            "Exception",
                                            mapOf("msg" to "宽限期内收到旧请求的401，已忽略", "stackTrack" to stackTrace)
                                        )
                                    }
                                }
                        }
                    } else {
                        // Outside the grace period any 401 calls onUnauthorized without checking
                        // which token was sent.
                        onUnauthorized()
                    }
                }
            }

            xid = e.response()?.headers()?.get("x-tid")
            // Read at most 8 KB of the error body
            httpMsg =
                e.response()?.errorBody()?.source()
                    ?.use { source ->
                        val buffer = Buffer()
                        // For example, a contentLength of 500 requests 500 bytes, 50000 requests
                        // 8192, and -1 (length unknown) also requests 8192.
                        source.read(
                            buffer,
                            minOf(
                                8 * 1024L,
                                (e.response()?.errorBody()?.contentLength() ?: 0L).let { if (it < 0L) 8 * 1024L else it }
                            )
                        )
                        buffer.readUtf8()
                    }
        }

        val apiException = ApiException.from(e)
        // Logs the converted code and msg together with the exception class, its cause class and
        // the HTTP status, then returns that converted response.
        val response = apiException.toResponse<Any>().also {
            LogUtils.log(
                "apiError",
                mapOf(
                    "phase" to 1,
                    "exception" to e.javaClass.simpleName,
                    "e.code" to if (e is HttpException) e.code() else "",
                    "code" to it.code,
                    "msg" to it.msg,
                    "httpMsg" to httpMsg,
                    "type" to apiException.type.name,
                    "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                    "xid" to (xid ?: Defaults.traceId()),
                    "stackTrace" to stackTrace
                ),
                upload = true
            )
        }

        response
    }
}
