/*
 * Sends a printer test request with the caller's params through printerApi. Network, HTTP and
 * parsing failures come back as a BaseModel error rather than a thrown exception, and only
 * coroutine cancellation escapes. Outcomes are logged as uploaded apiError events. Phase 0 is
 * offline before sending, phase 1 is a thrown failure, and phase 2 is a successful response whose
 * code is nonzero. A 401 may clear the session held in AuthManager.
 */
package com.fensaren.data.printer.repository

import app.log.DefaultXid
import app.log.LogUtils
import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.AuthManager
import http.ApiResponse
import okio.Buffer
import retrofit2.HttpException

suspend fun PrinterRepository.printerTestApiCall(
    stackTrace: String,
    params: Map<String, Any>
): BaseModel<Any> {
    // Because the catch block returns early, data is bound only when printerTest completes without
    // throwing.
    val data = try {
        if (!NetworkUtils.isConnected()) {
            LogUtils.logEvent("apiError", mapOf(
                "phase" to 0,
                "msg" to "Network disconnect",
                "stackTrace" to stackTrace
            ), upload = true)
            // The offline exception is caught by the catch below. The offline case therefore
            // produces both a phase 0 and a phase 1 event.
            throw HttpException(ApiResponse.error(-1, null))
        }
        printerApi.printerTest(params)
    } catch (e: Throwable) {
        // Cancellation must propagate, otherwise a cancelled coroutine would continue with an
        // error result.
        if (e is kotlin.coroutines.cancellation.CancellationException) throw e
        val (xid, httpMsg) = if (e is HttpException) {
            // A 401 only clears the session when it was sent with the current token
            if (e.code() == 401) {
                if (AuthManager.isAuthenticated()) {
                    // A 401 that arrives during PIN login is assumed to come from an earlier
                    // request, so it is logged and the session is kept.
                    if (AuthManager.isPinLoginInProgress()) {
                        LogUtils.logEvent(
                            "Exception",
                            mapOf(
                                "msg" to "PIN登录进行中收到旧请求的401，已忽略",
                                "stackTrack" to stackTrace
                            )
                        )
                    } else {
                        // The token sent with the failing request is compared with the current
                        // one. If the token has since been refreshed, the session survives.
                        val responseToken = e.response()?.raw()?.request?.header("Authorization")
                            ?.removePrefix("Bearer ")
                        val currentToken = AuthManager.accessToken()
                        if (responseToken != currentToken) {
                            LogUtils.logEvent(
                                "Exception",
                                mapOf(
                                    "msg" to "宽限期内收到旧请求的401，已忽略",
                                    "stackTrack" to stackTrace
                                )
                            )
                        } else {
                            AuthManager.clearAuth()
                        }
                    }
                } else {
                    // When not authenticated, the 401 always clears auth.
                    AuthManager.clearAuth()
                }
            }
            val xid = e.response()?.headers()
                ?.get("x-tid")
            // At most 8 KiB are read in one call, which may return fewer bytes. A reported length
            // of 300 reads up to 300 bytes, and an unreadable body leaves httpMsg null.
            var httpMsg = e.response()?.errorBody()?.source()?.use {
                val buf = Buffer()
                val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
                // An unknown length (-1) still reads at most 8 KiB
                val maxRead = if (contentLength < 0L) 8 * 1024L else minOf(8 * 1024L, contentLength)
                it.read(buf, maxRead)
                buf.readUtf8()
            }
            xid to httpMsg
        } else {
            null to null
        }
        // The ApiException mapping decides the code and msg of the returned error model and the
        // logged type.
        val apiException = ApiException.from(e)
        val error = apiException.toResponse()
        LogUtils.logEvent(
            "apiError", mapOf(
                "phase" to 1,
                "exception" to e.javaClass.simpleName,
                "e.code" to if (e is HttpException) e.code() else "",
                "code" to error.code,
                "msg" to error.msg,
                "httpMsg" to httpMsg,
                "type" to apiException.type.name,
                "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                "xid" to (xid ?: DefaultXid.generate()),
                "stackTrace" to stackTrace
            ), upload = true
        )
        // This exits the function with the error model; execution never reaches the data check
        // below.
        return error
    }
    // A nonzero code is logged but not turned into an error. The caller receives the body as is.
    if (data.code != 0) {
        LogUtils.logEvent("apiError", mapOf(
            "phase" to 2,
            "code" to data.code,
            "msg" to data.msg,
            "reason" to data.reason,
            "data" to data.data,
            "xid" to (data.xid ?: DefaultXid.generate()),
            "stackTrace" to stackTrace
        ), upload = true)
    }
    return data
}
