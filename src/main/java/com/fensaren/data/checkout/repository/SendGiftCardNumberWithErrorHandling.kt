/*
 * Calls the checkout API's sendGiftCardNumber and never lets a failure escape to the caller. Each
 * thrown error is converted by ApiException into a BaseModel and uploaded as a phase 1 log with
 * the status, the x-tid header and up to 8 KB of the error body. The session is cleared on a 401
 * when no session exists. It is also cleared when the request's bearer token matches the current
 * one and no PIN login is running. A body with a non-zero code is not thrown; it is logged as
 * phase 2 and returned.
 */
package com.fensaren.data.checkout.repository

import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.AuthManager
import app.log.Defaults
import app.log.LogUtils
import http.ApiResponse
import okio.Buffer
import retrofit2.HttpException

internal suspend fun CheckoutRepository.sendGiftCardNumberWithErrorHandling(
    stackTrace: String,
    params: Map<String, Any>
): BaseModel<Any> {
    var response: BaseModel<Any>
    try {
        if (!NetworkUtils.isConnected()) {
            LogUtils.log("apiError", mapOf("phase" to 0, "msg" to "Network disconnect", "stackTrace" to stackTrace), upload = true)
            // The synthetic exception reuses the catch path, so being offline produces a phase 0
            // log followed by a phase 1 log.
            throw HttpException(ApiResponse.error<Any>(-1, null))
        }

        response = getCheckoutApi().sendGiftCardNumber(params)
    } catch (e: Throwable) {
        val (xid, httpMsg) = if (e is HttpException) {
            if (e.code() == 401) {
                if (AuthManager.hasSession()) {
                    if (AuthManager.isPinLoginInProgress()) {
                        // PIN登录进行中，收到旧请求的401，忽略
                        LogUtils.log("Exception", mapOf("msg" to "PIN登录进行中收到旧请求的401，已忽略", "stackTrack" to stackTrace))
                    } else {
                        val requestToken = e.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
                        // A mismatch means the request was sent with an older token, so the
                        // current session is kept.
                        if (requestToken != AuthManager.getToken()) {
                            // 宽限期内收到旧请求的401（旧token），忽略
                            LogUtils.log("Exception", mapOf("msg" to "宽限期内收到旧请求的401，已忽略", "stackTrack" to stackTrace))
                        } else {
                            AuthManager.clearSession()
                        }
                    }
                } else {
                    AuthManager.clearSession()
                }
            }
            Pair(
                e.response()?.headers()?.get("x-tid"),
                e.response()?.errorBody()?.source()?.use { source ->
                    val buffer = Buffer()
                    // If the body reports 5000 bytes, up to 5000 are read. If it reports 9000 or
                    // an unknown -1, at most 8192 are read.
                    val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
                    // An unknown length (-1) still reads at most 8 KB
                    source.read(buffer, if (contentLength < 0L) 8192L else minOf(8192L, contentLength))
                    buffer.readUtf8()
                }
            )
        } else
            Pair(null, null)
        val err = ApiException.from(e)
        response = err.toResponse()
        LogUtils.log(
            "apiError",
            mapOf(
                "phase" to 1,
                "exception" to e.javaClass.simpleName,
                "e.code" to ((e as? HttpException)?.code() ?: ""),
                "code" to response.code,
                "msg" to response.msg,
                "httpMsg" to httpMsg,
                "type" to err.type.name,
                "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                "xid" to (xid ?: Defaults.DefaultXid.generate()),
                "stackTrace" to stackTrace
            ),
            upload = true
        )
        // Leaving from the catch means the phase 2 check after the try never sees a converted
        // failure.
        return response
    }

    // Only code 0 skips this log; the response goes back to the caller either way.
    if (response.code != 0) {
        LogUtils.log("apiError", mapOf("phase" to 2, "code" to response.code, "msg" to response.msg, "reason" to response.reason, "data" to response.data, "xid" to (response.xid ?: Defaults.DefaultXid.generate()), "stackTrace" to stackTrace), upload = true)
    }
    return response
}
