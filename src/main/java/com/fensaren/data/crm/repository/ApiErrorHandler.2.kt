package com.fensaren.data.crm.repository

import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.module_common.net.ApiException
import com.fensaren.project_common.net.AuthManager
import app.log.Defaults.DefaultXid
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
                    LogUtils.writeLog("Exception", mapOf("msg" to "PIN登录进行中收到旧请求的401，已忽略", "stackTrack" to stackTrace))
                } else {
                    val token = e.response()?.raw()?.request
                        ?.header("Authorization")
                        ?.removePrefix("Bearer ")
                    // Compares the token this request carried with the current one. A mismatch
                    // means the token has since been replaced, so clearing now would log out a
                    // valid session.
                    if (token != AuthManager.token()) {
                        LogUtils.writeLog("Exception", mapOf("msg" to "宽限期内收到旧请求的401，已忽略", "stackTrack" to stackTrace))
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
            source.read(buffer, minOf(8192L, e.response()?.errorBody()?.contentLength() ?: 0L))
            buffer.readUtf8()
        }
    }

    val errorHandled: ApiException = ApiException.create(e)
    val rsp = errorHandled.toResponse<T>()

    LogUtils.writeLog(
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
            "xid" to (xTid ?: DefaultXid.get()),
            "stackTrace" to stackTrace
        ),
        force = true
    )
    return rsp
}
