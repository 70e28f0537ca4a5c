/*
 * Sends a kitchen receipt print request with caller-supplied params and returns a BaseModel rather
 * than throwing on request errors. A disconnected network is turned into an HttpException, so it
 * shares the catch path with real failures. That path handles 401s through AuthManager's
 * grace-period rules, extracts a trace id and a capped error-body text, and builds the response
 * via ApiException. Responses that arrive normally with a non-zero code get a separate phase-2
 * report.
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

suspend fun OrderRepository.sendKitchenReceiptPrintRequest(

    stackTrace: String,

    params: Map<String, Any?>

): BaseModel<Any> {

    // If the catch runs, it exits the function with its own return, so only the try's result
    // reaches the also block.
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

            // Throwing here lets the offline case be logged as phase 1 and converted by
            // ApiException, like any other failure.
            throw HttpException(ApiResponse.error(-1, null))

        }

        // params is forwarded unchanged as the request body.
        getOrderApi().sendKitchenReceiptPrint(params)

    } catch (e: Throwable) {

        val isHttpException = e is HttpException

        var xid: String? = null
        var httpMsg: String? = null
        if (e is HttpException) {

            when (e.code()) {

                401 -> {

                    val authManager = AuthManager

                    // A 401 received while PIN login is in progress is only logged, as is one from
                    // a request whose token differs from the current one. Any other 401 calls
                    // onUnauthorized.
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

                            // The "Bearer " prefix is stripped so the value can be compared
                            // directly with currentToken().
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

            // x-tid is read from the error response headers. A null here makes the phase-1 log use
            // Defaults.DefaultXid.current().
            xid = e.response()?.headers()?.get("x-tid")
            //读取msg
            httpMsg = e.response()?.errorBody()?.source()?.use { s ->
                val buffer = Buffer()
                // Without a known length, up to 8192 bytes are read. Otherwise the smaller of 8192
                // and the length is read, so a 20000-byte body gives its first 8192 bytes.
                val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
                // contentLength 为 -1 表示长度未知
                s.read(buffer, if (contentLength < 0L) 8192L else min(8192L, contentLength))
                buffer.readUtf8()
            }
        }
        // Network, parsing or HTTP errors all pass through ApiException.from, which decides the
        // code and msg the caller receives.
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
        // This leaves the function directly, so the phase-2 report below does not repeat phase 1.
        return response
    }.also { response ->
        //手动上报异常
        if (response.code != 0) {
            // Reached only for a normally returned response whose code is not 0.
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
