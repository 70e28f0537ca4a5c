/*
 * Requests that an order be urged online for a shop and turns any request error into a BaseModel
 * instead of letting it propagate. It checks connectivity first, converts thrown errors through
 * ApiException, and reports a non-zero code in a normal response afterward. Each log carries the
 * caller's stackTrace and a phase: 0 for no network, 1 for a caught exception, 2 for a returned
 * business error. A 401 reaches AuthManager.onUnauthorized unless the grace-period checks mark it
 * as coming from a stale request.
 */
package com.fensaren.data.order.repository

import app.log.Defaults
import app.log.LogUtils
import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.AuthManager
import http.ApiResponse
import kotlin.math.min
import okio.Buffer
import retrofit2.HttpException

suspend fun OrderRepository.orderUrgeOnlineRequest(

    stackTrace: String,

    shopId: String,

    orderId: String,

    ): BaseModel<Any> {

    // The try's value is the API response. The catch returns directly, so the also block below
    // only sees responses that arrived without an exception.
    return try {

        if (!NetworkUtils.isConnected()) {

            LogUtils.log(

                "apiError",

                mapOf(

                    "phase" to 0,

                    "msg" to "Network disconnect",

                    "stackTrace" to stackTrace

                ),

                logSend = true

            )

            // Thrown inside the try so the offline case goes through the same catch conversion and
            // phase-1 logging as a real HTTP failure.
            throw HttpException(ApiResponse.error(-1, null))

        }

        // The request body uses snake_case keys for the shop and order identifiers.
        val body = mapOf(

            "shop_id" to shopId,

            "order_id" to orderId,

        )

        getOrderApi().orderUrgeOnline(body)

    } catch (e: Throwable) {

        val isHttpException = e is HttpException

        var xid: String? = null
        var httpMsg: String? = null
        if (e is HttpException) {

            when (e.code()) {

                401 -> {

                    // Inside the grace period, a 401 is acted on only when no PIN login is running
                    // and the request carried the current token. Outside the grace period, every
                    // 401 calls onUnauthorized.
                    val authManager = AuthManager

                    if (authManager.isInGracePeriod()) {

                        if (authManager.isPinLoginInProgress()) {

                            LogUtils.log(
                                message = "Exception",
                                extras = mapOf(
                                    "msg" to "PIN登录进行中收到旧请求的401，已忽略",
                                    "stackTrack" to stackTrace
                                )
                            )

                        } else {

                            // This is the token the failed request actually sent. A missing header
                            // yields null, which does not match a non-null current token, so that
                            // 401 is ignored.
                            val requestAuthorization =
                                e.response()?.raw()?.request?.header("Authorization")
                                    ?.removePrefix("Bearer ")

                            if (requestAuthorization != authManager.currentToken()) {

                                LogUtils.log(

                                    message = "Exception",

                                    extras = mapOf(

                                        "msg" to "宽限期内收到旧请求的401，已忽略",

                                        "stackTrack" to stackTrace

                                    )

                                )

                            } else {

                                authManager.onUnauthorized()

                            }

                        }

                    } else {

                        authManager.onUnauthorized()

                    }

                }

            }

            // This is the server trace id. When the header is absent, both log calls fall back to
            // the default xid.
            xid = e.response()?.headers()?.get("x-tid")
            //读取msg
            httpMsg = e.response()?.errorBody()?.source()?.use { s ->
                val buffer = Buffer()
                // The read is capped at 8192 bytes. An unknown length of -1 reads up to 8192, and
                // a 300-byte body reads up to 300. use closes the source afterward.
                val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
                // contentLength 为 -1 表示长度未知
                s.read(buffer, if (contentLength < 0L) 8192L else min(8192L, contentLength))
                buffer.readUtf8()
            }
        }
        // Any throwable, not only HttpException, is mapped to a typed ApiException whose response
        // carries the code and msg handed back to the caller.
        val exception = ApiException.from(e)
        val response = exception.toResponse<Any>()
        LogUtils.log(
            "apiError", mapOf(
                "phase" to 1,
                "exception" to e::class.java.simpleName,
                "e.code" to if (isHttpException) (e as HttpException).code() else "",
                "code" to response.code,
                "msg" to response.msg,
                "httpMsg" to httpMsg,
                "type" to exception.type.name,
                "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                "xid" to (xid ?: Defaults.DefaultXid.current()),
                "stackTrace" to stackTrace
            ), logSend = true
        )
        // This returns from the whole function and skips the also block, so phase 2 is never
        // logged for caught errors.
        return response
    }.also { response ->
        //手动上报异常
        if (response.code != 0) {
            // Phase 2 covers a call that completed without throwing but whose body carries a
            // non-zero code.
            LogUtils.log(
                "apiError", mapOf(
                    "phase" to 2,
                    "code" to response.code,
                    "msg" to response.msg,
                    "reason" to response.reason,
                    "data" to response.data,
                    "xid" to (response.xid ?: Defaults.DefaultXid.current()),
                    "stackTrace" to stackTrace
                ), logSend = true
            )
        }

    }

}
