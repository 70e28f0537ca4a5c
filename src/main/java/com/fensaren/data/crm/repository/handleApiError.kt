package com.fensaren.data.crm.repository

import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.AuthManager
import app.log.DefaultXid
import logging.Log
import okio.Buffer
import retrofit2.HttpException

/*
 * A repeat of handleApiError in ApiErrorHandler.kt (same signature and behaviour, other helper
 * names); that one is compiled.
/**
 * Turns any failure into the error BaseModel built by ApiException and logs it as phase 1. A 401
 * may also log the user out.
 */
internal fun <T> handleApiError(e: Throwable, stackTrace: String): BaseModel<T> {
    var xid: String? = null
    var httpErrorMsg: String? = null
    if (e is HttpException) {
        if (e.code() == 401) {
            // A 401 always logs out a user who is not logged in. While logged in, it is ignored
            // during PIN login and logs out only when the request carried the current token.
            if (AuthManager.isLoggedIn()) {
                if (AuthManager.isPinLogin()) {
                    Log.logError(
                        "Exception",
                        mapOf("msg" to "PIN登录进行中收到旧请求的401，已忽略", "stackTrack" to stackTrace)
                    )
                } else {
                    // A 401 for a request sent with an outdated token is ignored
                    val authFromRequest: String? =
                        e.response()?.raw()?.request?.header("Authorization")
                            ?.removePrefix("Bearer ")
                    if (authFromRequest != AuthManager.token) {
                        Log.logError(
                            "Exception",
                            mapOf("msg" to "宽限期内收到旧请求的401，已忽略", "stackTrack" to stackTrace)
                        )
                    } else {
                        AuthManager.logout()
                    }
                }
            } else {
                AuthManager.logout()
            }
        }
        // The "x-tid" header links this log entry to the server side. A generated id is used when
        // the header is absent.
        xid = e.response()?.headers()?.get("x-tid")
        // Reads at most 8 KiB of the error body
        httpErrorMsg = e.response()?.errorBody()?.source()?.use { bs ->
            val buffer = Buffer()
            // For example, a 20000-byte body yields only its first 8192 bytes.
            bs.read(
                buffer,
                minOf(8192, e.response()?.errorBody()?.contentLength()?.takeIf { it >= 0 } ?: 8192)
            )
            buffer.readUtf8()
        }
    }
    val apiException = ApiException.from(e)
    // Returned even when the 401 was ignored, so the caller still sees a failure.
    val res = apiException.toResponse<T>()
    Log.logError(
        "apiError",
        mapOf(
            "phase" to 1,
            "exception" to e.javaClass.simpleName,
            "e.code" to if (e is HttpException) e.code() else "",
            "code" to res.code,
            "msg" to res.msg,
            "httpMsg" to httpErrorMsg,
            "type" to apiException.type.name,
            "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
            "xid" to (xid ?: DefaultXid.generate()),
            "stackTrace" to stackTrace
        ),
        includeDisplayInfo = true
    )
    return res
}
*/
