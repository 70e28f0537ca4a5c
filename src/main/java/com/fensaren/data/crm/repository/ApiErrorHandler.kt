package com.fensaren.data.crm.repository

import app.log.Defaults
import app.log.LogUtils
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.AuthManager
import okio.Buffer

/**
 * Turns any failure into an error BaseModel, logged once as phase 1; a 401 may log the user out
 * first.
 */
internal fun <T> handleApiError(e: Throwable, stackTrace: String): BaseModel<T> {
    // 1. 处理 401 未登录
    if (e is retrofit2.HttpException && e.code() == 401) {
        handleUnauthorized(e, stackTrace)
    }

    // Non-HTTP failures have no x-tid, so the log falls back to a generated xid.
    val xid = e.let { exception ->
        when (exception) {
            is retrofit2.HttpException -> exception.response()?.headers()?.get("x-tid")
            else -> null
        }
    }
    // 获取 HTTP 异常的具体信息
    val httpMsg = (e as? retrofit2.HttpException)?.response()?.errorBody()?.source()?.use { source ->
        val buffer = Buffer()
        // A 300-byte body reads 300 bytes and a 20000-byte one reads 8192; one read may return
        // fewer, so httpMsg can be a prefix.
        val remaining = (e as retrofit2.HttpException).response()?.errorBody()?.contentLength() ?: 0L
        // contentLength is -1 when the length is unknown; read at most 8192 bytes in every case
        source.read(buffer, if (remaining < 0L) 8192L else minOf(8192L, remaining))
        buffer.readUtf8()
    }
    // 2. 转换异常为标准 ApiException
    val error = ApiException.from(e)
    val model: BaseModel<T> = error.toResponse()

    // 3. 统一错误日志上报
    LogUtils.e(
        "apiError",
        mapOf<String, Any?>(
            "phase" to 1,
            "exception" to e.javaClass.simpleName,
            "e.code" to (if (e is retrofit2.HttpException) e.code() else ""),
            "code" to model.code,
            "msg" to model.msg,
            "httpMsg" to httpMsg,
            "type" to error.type.name,
            "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
            "xid" to (xid ?: Defaults.DefaultXid.generate()),
            "stackTrace" to stackTrace
        ),
        upload = true
    )

    // 4. 返回标准错误响应
    return model
}

// 处理 401 未登录
private fun handleUnauthorized(e: retrofit2.HttpException, stackTrace: String) {
    // When not logged in, logout always runs; otherwise only a 401 for the current token logs out,
    // and PIN-login or stale-token 401s are ignored.
    if (!AuthManager.isLoggedIn()) AuthManager.logout()
    else if (AuthManager.isPinLoginInProgress())
        LogUtils.e(
            "Exception", mapOf(
                "msg" to "PIN登录进行中收到旧请求的401，已忽略",
                "stackTrack" to stackTrace
            )
        )
    else if (e.response()?.raw()?.request?.header("Authorization")
            ?.removePrefix("Bearer ") != AuthManager.getToken()
    ) LogUtils.e(
        "Exception", mapOf(
            "msg" to "宽限期内收到旧请求的401，已忽略",
            "stackTrack" to stackTrace
        )
    )
    else AuthManager.logout()
}

/*
 * A repeat of handleApiError (from ApiErrorHandler.2.kt: same signature, same behaviour, other
 * helper names); the one above is compiled.

import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.module_common.net.ApiException
import com.fensaren.project_common.net.AuthManager
import app.log.DefaultXid
import app.log.LogUtils
import okio.Buffer
import retrofit2.HttpException

/**
 * Turns any failure into a BaseModel and never rethrows. Only a 401 can clear the token, and only
 * when it cannot be a stale reply.
 */
internal fun <T> handleApiError(e: Throwable, stackTrace: String): BaseModel<T> {
    var xTid: String? = null
    var httpMsg: String? = null
    if (e is HttpException) {
        if (e.code() == 401) {
            if (AuthManager.isLoggedIn()) {
                // A 401 that arrives while a PIN login is in progress comes from an earlier
                // request, so it must not end the new session.
                if (AuthManager.isPinLogging()) {
                    LogUtils.logEvent("Exception", mapOf("msg" to "PIN登录进行中收到旧请求的401，已忽略", "stackTrack" to stackTrace))
                } else {
                    val token = e.response()?.raw()?.request
                        ?.header("Authorization")
                        ?.removePrefix("Bearer ")
                    // Compares the token this request carried with the current one. A mismatch
                    // means the token has since been replaced, so clearing now would log out a
                    // valid session.
                    if (token != AuthManager.token()) {
                        LogUtils.logEvent("Exception", mapOf("msg" to "宽限期内收到旧请求的401，已忽略", "stackTrack" to stackTrace))
                    } else {
                        AuthManager.clearToken()
                    }
                }
            } else {
                AuthManager.clearToken()
            }
        }

        // The server's x-tid becomes the log xid so the entry can be matched server-side. Without
        // it, a fresh id is generated.
        xTid = e.response()?.headers()?.get("x-tid")
        // Reads at most 8192 bytes of the error body for the log
        httpMsg = e.response()?.errorBody()?.source()?.use { source ->
            val buffer = Buffer()
            source.read(buffer, minOf(8192L, e.response()?.errorBody()?.contentLength()?.takeIf { it >= 0 } ?: 8192L))
            buffer.readUtf8()
        }
    }

    val errorHandled: ApiException = ApiException.create(e)
    val rsp = errorHandled.toResponse<T>()

    LogUtils.logEvent(
        "apiError",
        mapOf(
            "phase" to 1,
            "exception" to e::class.java.simpleName,
            "e.code" to (if (e is HttpException) e.code() else ""),
            "code" to rsp.code,
            "msg" to rsp.msg,
            "httpMsg" to httpMsg,
            "type" to errorHandled.type.name,
            "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
            "xid" to (xTid ?: DefaultXid.generate()),
            "stackTrace" to stackTrace
        ),
        writeToCloud = true
    )
    return rsp
}
*/
