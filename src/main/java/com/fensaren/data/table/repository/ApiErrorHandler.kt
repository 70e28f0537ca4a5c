/*
 * Turns a failed API call into an error BaseModel and decides whether a 401 should end the
 * session. Both functions follow the same path: check a 401 against the auth state, take the x-tid
 * header and a bounded prefix of the error body, map the throwable through ApiException to a
 * response, log it under "apiError" as phase 1, and return that response. The first function gates
 * on a grace period and calls onUnauthorized. The second gates on being logged in and calls
 * logout.
 */
package com.fensaren.data.table.repository

import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.AuthManager
import app.log.DefaultXid
import app.log.LogUtils
import okio.Buffer
import retrofit2.HttpException
import app.log.Defaults

/**
 * Returns ApiException.from(e).toResponse(). Its side effects are the possible onUnauthorized call
 * and the log entries. A non-HTTP throwable skips the 401 check and the body read, so httpMsg
 * stays null and xid falls back to DefaultXid.get().
 */
internal fun <T> handleApiError(e: Throwable, stackTrace: String): BaseModel<T> {
    var xid: String? = null
    var httpMsg: String? = null
    (e as? HttpException)?.let { ex ->
        if (ex.code() == 401) {
            if (AuthManager.isInGracePeriod()) {
                // A 401 answering a request sent with an outdated token is ignored
                if (AuthManager.isPinLoginInProgress()) {
                    LogUtils.log("Exception", mapOf("msg" to "PIN登录进行中收到旧请求的401，已忽略", "stackTrack" to stackTrace))
                } else {
                    // A header of "Bearer abc" gives "abc". With no header this is null, which
                    // still matches a null currentToken, so the 401 then triggers onUnauthorized.
                    val tokenInHeader = ex.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
                    val currentToken = AuthManager.currentToken()
                    if (tokenInHeader != currentToken) {
                        LogUtils.log("Exception", mapOf("msg" to "宽限期内收到旧请求的401，已忽略", "stackTrack" to stackTrace))
                    } else {
                        AuthManager.onUnauthorized()
                    }
                }
            } else {
                AuthManager.onUnauthorized()
            }
        }
        xid = ex.response()?.headers()?.get("x-tid")
        httpMsg = ex.response()?.errorBody()?.source()?.use { buffered ->
            val buffer = Buffer()
            // A 20000-byte body is cut to 8192 bytes, and read returns at most that many, so
            // httpMsg is a bounded prefix decoded as UTF-8.
            val contentLength = ex.response()?.errorBody()?.contentLength() ?: 0L
            // An unknown length (-1) reads up to the same limit
            buffered.read(buffer, if (contentLength < 0L) 8192L else kotlin.math.min(8192L, contentLength))
            buffer.readUtf8()
        }
    }
    val apiException = ApiException.from(e)
    val errorResponse = apiException.toResponse<T>()
    // Phase 1 marks a thrown failure; "e.code" holds the HTTP status, or an empty string for other
    // throwables.
    LogUtils.log("apiError", mapOf(
        "phase" to 1,
        "exception" to e.javaClass.simpleName,
        "e.code" to (if (e is HttpException) e.code() else ""),
        "code" to errorResponse.code,
        "msg" to errorResponse.msg,
        "httpMsg" to httpMsg,
        "type" to apiException.type.name,
        "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
        "xid" to (xid ?: DefaultXid.get()),
        "stackTrace" to stackTrace
    ), canPrintInFile = true)
    return errorResponse
}

// The same handling in the form another caller had it (from ApiErrorHandler.2.kt).
internal fun <T> handleApiErrorAndLogOut(e: Throwable, stackTrace: String): BaseModel<T> {
    // 401 处理
    if (e is HttpException && e.code() == 401) {
        // A 401 while not logged in always goes straight to logout. Only a logged-in session is
        // compared by token.
        if (AuthManager.isLoggedIn()) {
            if (AuthManager.isPinLoginInProgress()) {
                // PIN 登录进行中，旧请求的 401 忽略
                LogUtils.ErrorLoggerInstance.log(
                    tag = "Exception",
                    msgMap = mapOf("msg" to "PIN登录进行中收到旧请求的401，已忽略", "stackTrack" to stackTrace)
                )
            } else {
                // 从 HTTP 401 响应的实际请求头中解析 token，与当前账号 token 比较：
                // 不同 → 旧请求，忽略，不登出
                // 相同 → 当前账号 token 被服务端拒绝，执行登出
                val requestAuthHeader = e.response()?.raw()
                    ?.request?.header("Authorization")?.removePrefix("Bearer ")
                val currentToken = AuthManager.getToken()
                if (requestAuthHeader != currentToken) {
                    LogUtils.ErrorLoggerInstance.log(
                        tag = "Exception",
                        msgMap = mapOf("msg" to "宽限期内收到旧请求的401，已忽略", "stackTrack" to stackTrace)
                    )
                } else {
                    AuthManager.logout()
                }
            }
        } else {
            AuthManager.logout()
        }
    }

    // 构建错误日志
    val tid = (e as? HttpException)?.response()?.headers()?.get("x-tid")
    // Reads the same bounded prefix as handleApiError, coercing the length to at most 8192 and
    // treating -1 as 8192.
    val httpMsg = (e as? HttpException)?.run {
        response()?.errorBody()?.source()?.use { source ->
            Buffer()
                .apply { source.read(this, (response()?.errorBody()?.contentLength() ?: 0L).let { if (it < 0L) 8192L else it.coerceAtMost(8192L) }) }
                .readUtf8()
        }
    }
    val apiException = ApiException.fromThrowable(e)
    val errorResponse = apiException.toResponse<T>()
    // Logs with endLog = true. Without an x-tid header, it uses a newly generated xid from
    // Defaults.DefaultXid instead of DefaultXid.get().
    LogUtils.ErrorLoggerInstance.log(
        tag = "apiError",
        msgMap = mapOf(
            "phase" to 1,
            "exception" to e::class.java.simpleName,
            "e.code" to ((e as? HttpException)?.code() ?: ""),
            "code" to errorResponse.code,
            "msg" to errorResponse.msg,
            "httpMsg" to httpMsg,
            "type" to apiException.type.name,
            "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
            "xid" to (tid ?: Defaults.DefaultXid.generate()),
            "stackTrace" to stackTrace
        ),
        endLog = true
    )
    return errorResponse
}
