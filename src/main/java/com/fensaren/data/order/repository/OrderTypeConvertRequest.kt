/*
 * Calls convertOrderType and returns either its reply or an error model built from whatever the
 * call threw, using runCatching and getOrElse. Being offline is raised as an HttpException before
 * the request, so the same branch logs and converts it. Replies with a non-zero code are logged
 * but passed through. HTTP 401 failures may log out via AuthManager, and each failure is logged as
 * apiError phase 1.
 */
package com.fensaren.data.order.repository

import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.data.ws.model.OrderTypeConvertExtraData
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.AuthManager
import http.ApiResponse
import app.log.DefaultXid
import app.log.LogUtils
import okio.Buffer
import retrofit2.HttpException

/**
 * Converts the order type, logging offline, HTTP and business errors.
 * A failed call is turned into an error model instead of being thrown.
 */
suspend inline fun orderTypeConvertRequest(
    stackTrace: String,
    repository: OrderRepository,
    map: Map<String, String?>
): BaseModel<OrderTypeConvertExtraData> {
    // The function's result is this chain: the reply on success, otherwise the value of the
    // getOrElse lambda.
    return runCatching {
        if (!NetworkUtils.isConnected()) {
            LogUtils.logEvent(
                name = "apiError",
                params = mapOf(
                    "phase" to 0,
                    "msg" to "Network disconnect",
                    "stackTrace" to stackTrace
                ),
                sys = true
            )
            // runCatching catches this at once, so getOrElse handles the offline case together
            // with the HTTP failures.
            throw HttpException(ApiResponse.error(-1, null))
        }
        // Sent only when connected; the map is passed through as given.
        repository.orderApi.convertOrderType(map)
    }.onSuccess { r ->
        if (r.code != 0) {
            // Phase 2 marks a reply that arrived with a business error code; the model is not
            // altered.
            LogUtils.logEvent(
                name = "apiError",
                params = mapOf(
                    "phase" to 2,
                    "code" to r.code,
                    "msg" to r.msg,
                    "reason" to r.reason,
                    "data" to r.data,
                    "xid" to (r.xid ?: DefaultXid.generate()),
                    "stackTrace" to stackTrace
                ),
                sys = true
            )
        }
    }.getOrElse {
        var errorMsg: String? = null
        var xid: String? = null
        if (it is HttpException) {
            // For a logged-in user outside PIN login, logout happens only when the token on the
            // failed request equals AuthManager.getToken(); a mismatch means the token changed
            // after the request left, so the 401 is ignored.
            if (it.code() == 401) {
                if (AuthManager.isLoggedIn()) {
                    if (AuthManager.isPinLogin()) {
                        LogUtils.logEvent(
                            name = "Exception", params = mapOf(
                                "msg" to "PIN登录进行中收到旧请求的401，已忽略",
                                "stackTrack" to stackTrace
                            )
                        )
                    } else {
                        val reToken =
                            it.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
                        if (reToken != AuthManager.getToken()) {
                            LogUtils.logEvent(
                                name = "Exception", params = mapOf(
                                    "msg" to "宽限期内收到旧请求的401，已忽略",
                                    "stackTrack" to stackTrace
                                )
                            )
                        } else {
                            AuthManager.logout()
                        }
                    }
                } else {
                    // When nobody is logged in, a 401 always logs out.
                    AuthManager.logout()
                }
            }
            // Null when the response or header is missing, in which case a generated xid goes into
            // the log.
            xid = it.response()?.headers()?.get("x-tid")
            it.response()?.errorBody()?.source()?.use { source ->
                val buffer = Buffer()
                // Falls back to 0 only when the response or body is null; an unknown length of -1
                // is handled on the next line.
                val length = it.response()?.errorBody()?.contentLength() ?: 0L
                // An unknown length (-1) still reads up to the 8192 byte limit
                source.read(buffer, if (length < 0L) 8192L else minOf(8192L, length))
                // Up to 8192 bytes of the error body, decoded as UTF-8 and logged as httpMsg.
                errorMsg = buffer.readUtf8()
            }
        }
        val exception = ApiException.from(it)
        // Typed to match the return type, so the error model fits
        // BaseModel<OrderTypeConvertExtraData>.
        val response = exception.toResponse<OrderTypeConvertExtraData>()
        LogUtils.logEvent(
            name = "apiError",
            params = mapOf(
                "phase" to 1,
                "exception" to it::class.java.simpleName,
                "e.code" to (if (it is HttpException) it.code() else ""),
                "code" to response.code,
                "msg" to response.msg,
                "httpMsg" to errorMsg,
                "type" to exception.type.name,
                "cause" to (it.cause?.javaClass?.simpleName ?: "null"),
                "xid" to (xid ?: DefaultXid.generate()),
                "stackTrace" to stackTrace
            ),
            sys = true
        )
        // The labeled return ends only the lambda; through getOrElse, its value becomes the
        // function's result.
        return@getOrElse response
    }
}
