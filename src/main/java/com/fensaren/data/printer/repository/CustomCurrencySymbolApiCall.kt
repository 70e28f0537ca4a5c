/*
 * Loads the shop's TSPL printer list through printerApi as an extension on PrinterRepository, and
 * hands callers any failure as a BaseModel instead of an exception, with cancellation as the
 * exception. Each failure is logged as an uploaded apiError event. Phase 0 means the device was
 * offline before sending, phase 1 means the call threw, and phase 2 means a body came back with a
 * nonzero code. A 401 can also clear the shared AuthManager session.
 */
package com.fensaren.data.printer.repository

import app.log.DefaultXid
import app.log.LogUtils
import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.data.printer.model.CustomCurrencySymbolModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.AuthManager
import http.ApiResponse
import okio.Buffer
import retrofit2.HttpException

suspend fun PrinterRepository.customCurrencySymbolApiCall(
    stackTrace: String,
    shopId: String
): BaseModel<CustomCurrencySymbolModel> {
    // The try is used as an expression, so data only ever holds a successful API result; every
    // failure leaves through the return in the catch block.
    val data = try {
        if (!NetworkUtils.isConnected()) {
            LogUtils.logEvent("apiError", mapOf(
                "phase" to 0,
                "msg" to "Network disconnect",
                "stackTrace" to stackTrace
            ), upload = true)
            // Throwing inside the try sends the offline case into the catch below. It is then
            // logged a second time as phase 1 and converted like any other failure.
            throw HttpException(ApiResponse.error(-1, null))
        }
        printerApi.getTsplPrinters(shopId)
    } catch (e: Throwable) {
        // Cancellation is rethrown so coroutine cancellation propagates instead of being reported
        // and returned as an error model.
        if (e is kotlin.coroutines.cancellation.CancellationException) throw e
        val (xid, httpMsg) = if (e is HttpException) {
            // A 401 only clears the session when it was sent with the current token
            if (e.code() == 401) {
                if (AuthManager.isAuthenticated()) {
                    // While a PIN login is running, the 401 is only logged and the session is left
                    // intact.
                    if (AuthManager.isPinLoginInProgress()) {
                        LogUtils.logEvent(
                            "Exception",
                            mapOf(
                                "msg" to "PIN登录进行中收到旧请求的401，已忽略",
                                "stackTrack" to stackTrace
                            )
                        )
                    } else {
                        // A missing Authorization header gives null. That never equals a non-null
                        // current token, so such a 401 is ignored.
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
                    // With no authenticated session there is no newer token to protect, so auth is
                    // cleared directly.
                    AuthManager.clearAuth()
                }
            }
            val xid = e.response()?.headers()
                ?.get("x-tid")
            // This is a single read of at most maxRead bytes, so the text may be shorter than the
            // body. For example, a length of 20000 caps maxRead at 8192, and a length of 0 yields
            // an empty string. The use block closes the source.
            var httpMsg = e.response()?.errorBody()?.source()?.use { src ->
                val buf = Buffer()
                val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
                // An unknown length (-1) still reads at most 8 KiB
                val maxRead = if (contentLength < 0L) 8 * 1024L else minOf(8 * 1024L, contentLength)
                src.read(buf, maxRead)
                buf.readUtf8()
            }
            xid to httpMsg
        } else {
            null to null
        }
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
                "stackTrace" to stackTrace,
            ), upload = true
        )
        // This returns from the whole function, not from the try expression.
        return error
    }
    // A parsed body with a nonzero code is still returned to the caller; it is only logged here as
    // phase 2.
    if (data.code != 0) {
        LogUtils.logEvent("apiError", mapOf(
            "phase" to 2,
            "code" to data.code,
            "msg" to data.msg,
            "reason" to data.reason,
            "data" to data.data,
            "xid" to (data.xid ?: DefaultXid.generate()),
            "stackTrace" to stackTrace,
        ), upload = true)
    }
    return data
}
