/*
 * Sends the given password-change parameters to the server and returns either the server's model
 * or an error response built from the caught exception, rather than throwing the call's failure.
 * Log phases tell the paths apart: 0 offline, 2 a nonzero result code, 1 anything caught. A 401 is
 * checked against login state before the stored token is cleared.
 */
package com.fensaren.data.user.repository

import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.AuthManager
import http.ApiResponse
import app.log.DefaultXid
import app.log.ErrorLoggerInstance
import okio.Buffer
import retrofit2.HttpException

internal suspend fun UserRepository.modifyPasswordWithErrorHandler(params: Map<String, Any?>, stackTrace: String) = try {
    if (!NetworkUtils.isConnected()) {
        ErrorLoggerInstance.log("apiError", mapOf("phase" to 0, "msg" to "Network disconnect", "stackTrace" to stackTrace), fromNetwork = true)
        // The thrown exception is caught just below, so an offline attempt also reaches the phase
        // 1 log and the ApiException conversion.
        throw HttpException(ApiResponse.error<Any>(-1, null))
    }
    // params goes to the API unchanged; a nonzero code is logged but the model is still the
    // result.
    userApi.modifyPassword(params).also { model ->
        if (model.code != 0) ErrorLoggerInstance.log(
            "apiError", mapOf(
                "phase" to 2, "code" to model.code, "msg" to model.msg,
                "reason" to model.reason, "data" to model.data, "xid" to (model.xid ?: DefaultXid.generate()),
                "stackTrace" to stackTrace
            ), fromNetwork = true
        )
    }
} catch (e: Throwable) {
    if (e is HttpException && e.code() == 401) {
        // While logged in, a 401 clears the token only when no PIN login is running and the
        // request carried the current token.
        if (AuthManager.isLoggedIn()) {
            if (AuthManager.isPinLogging()) {
                ErrorLoggerInstance.log(
                    "Exception", mapOf(
                        "msg" to "PIN登录进行中收到旧请求的401，已忽略",
                        "stackTrack" to stackTrace
                    )
                )
            } else {
                // A 401 for a request sent with an older token is ignored
                val usedToken = e.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
                if (usedToken != AuthManager.getToken()) {
                    ErrorLoggerInstance.log(
                        "Exception", mapOf(
                            "msg" to "宽限期内收到旧请求的401，已忽略",
                            "stackTrack" to stackTrace
                        )
                    )
                } else {
                    AuthManager.clearToken()
                }
            }
        } else {
            // When not logged in, every 401 clears the token with no token comparison.
            AuthManager.clearToken()
        }
    }
    val tid = if (e is HttpException) e.response()?.headers()?.get("x-tid") else null
    val httpMsg = if (e is HttpException) {
        e.response()?.errorBody()?.source()?.use { source ->
            val buffer = Buffer()
            // The length is read again from the same response; a length of 0 makes the read below
            // take no bytes, leaving httpMsg an empty string.
            val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
            // An unknown length (-1) reads up to the same limit
            val maxBytes = if (contentLength < 0L) 8L * 1024L else contentLength.coerceAtMost(8L * 1024L)
            source.read(buffer, maxBytes)
            buffer.readUtf8()
        }
    } else null
    val apx = ApiException.from(e)
    // The log pairs the converted code and message with the raw HTTP code, which is an empty
    // string for non-HTTP exceptions.
    apx.toResponse<Any>().also {
        ErrorLoggerInstance.log(
            "apiError", mapOf(
                "phase" to 1, "exception" to e::class.java.simpleName,
                "e.code" to (if (e is HttpException) e.code() else ""),
                "code" to it.code, "msg" to it.msg, "httpMsg" to httpMsg, "type" to apx.type.name,
                "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                "xid" to (tid ?: DefaultXid.generate()),
                "stackTrace" to stackTrace
            ), fromNetwork = true
        )
    }
}
