/*
 * Passes params unchanged to orderApi.updateNumberOfDiners and returns the server's BaseModel, or
 * an error model built from whatever the request threw. Failures are logged under apiError with
 * phases 0 (offline), 1 (thrown) and 2 (nonzero code), each carrying stackTrace. A 401 may clear
 * the AuthManager session, but not for stale requests.
 */
package com.fensaren.data.order.repository

import app.log.Defaults
import app.log.LogUtils
import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.AuthManager
import http.ApiResponse
import retrofit2.HttpException

internal suspend fun OrderRepository.updateNumberOfDiners(
    params: Map<*, *>,
    stackTrace: String
): BaseModel<Any?> {
    val response = try {
        // The offline check throws a synthetic HttpException so that the same catch handles it;
        // this path logs phase 0 and then phase 1.
        if (!NetworkUtils.isConnected()) {
            LogUtils.ErrorLoggerInstance.log(
                "apiError",
                mapOf(
                    "phase" to 0,
                    "msg" to "Network disconnect",
                    "stackTrace" to stackTrace
                ),
                sendLog = true
            )
            throw HttpException(ApiResponse.error(-1, null))
        }
        orderApi.updateNumberOfDiners(params)
    } catch (e: Throwable) {
        var traceId: String? = null
        var httpMsgStr: String? = null
        if (e is HttpException) {
            // On a 401 while logged in, the session is cleared only when no PIN login is running
            // and the rejected request's bearer token equals AuthManager.currentToken. When not
            // logged in, it is always cleared. Other 401s are only logged.
            if (e.code() == 401) {
                if (AuthManager.isLoggedIn) {
                    if (AuthManager.isPinLoginInProgress) {
                        LogUtils.ErrorLoggerInstance.log("Exception", mapOf("msg" to "PIN登录进行中收到旧请求的401，已忽略", "stackTrack" to stackTrace))
                    } else {
                        val errorToken = e.response()?.raw()?.request
                            ?.header("Authorization")?.removePrefix("Bearer ")
                        if (errorToken == AuthManager.currentToken) {
                            AuthManager.clearSession()
                        } else {
                            LogUtils.ErrorLoggerInstance.log("Exception", mapOf("msg" to "宽限期内收到旧请求的401，已忽略", "stackTrack" to stackTrace))
                        }
                    }
                } else {
                    AuthManager.clearSession()
                }
            }
            // The response's x-tid header is kept for the xid field; a generated id replaces it
            // when missing.
            traceId = e.response()?.headers()?.get("x-tid")
            httpMsgStr = e.response()?.errorBody()?.source()?.use { source ->
                val buffer = okio.Buffer()
                // The read length is capped at 8 KiB; for example, a contentLength of 500 reads
                // 500 bytes. The use block closes the source afterwards.
                val bufferSize = e.response()?.errorBody()?.contentLength() ?: 0L
                // contentLength() is -1 when the length is unknown; a negative byte count is rejected
                source.read(buffer, if (bufferSize < 0) 8 * 1024L else minOf(8 * 1024L, bufferSize))
                return@use buffer.readUtf8()
            }
        }
        // The caught Throwable is mapped to a typed error, and toResponse gives the BaseModel
        // returned to the caller.
        val errMsg = ApiException.from(e)
        val errorResponse = errMsg.toResponse<Any?>()

        LogUtils.ErrorLoggerInstance.log(
            "apiError",
            mapOf(
                "phase" to 1,
                "exception" to e.javaClass.simpleName,
                "e.code" to if (e is HttpException) e.code() else "",
                "code" to errorResponse.code,
                "msg" to errorResponse.msg,
                "httpMsg" to httpMsgStr,
                "type" to errMsg.type.name,
                "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                "xid" to (traceId ?: Defaults.DefaultXid.generate()),
                "stackTrace" to stackTrace
            ),
            sendLog = true
        )

        // This early return means phase 2 never runs for thrown errors.
        return errorResponse
    }
    // Nonzero codes from a completed call are logged with the server's reason and data, yet
    // returned to the caller as is.
    if (response.code != 0) {
        LogUtils.ErrorLoggerInstance.log("apiError", mapOf(
            "phase" to 2,
            "code" to response.code,
            "msg" to response.msg,
            "reason" to response.reason,
            "data" to response.data,
            "xid" to (response.xid ?: Defaults.DefaultXid.generate()),
            "stackTrace" to stackTrace
        ),
            sendLog = true)
    }

    return response
}
