/*
 * Sends the gift card number through the checkout API and returns a BaseModel even when the call
 * fails. Any thrown failure is caught, including the offline case, and is turned into a response
 * through ApiException. That failure is logged for upload with the HTTP status, the x-tid header
 * and up to 8 KB of the error body. A 401 may clear the auth session, but only when it cannot come
 * from an outdated request. Phase 0 marks offline, phase 1 marks a caught failure, and phase 2
 * marks a returned body with a non-zero code.
 */
package com.fensaren.data.checkout.repository

import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.AuthManager
import app.log.Defaults
import app.log.LogUtils
import okio.Buffer
import http.ApiResponse
import retrofit2.HttpException
import retrofit2.Response

/**
 * 发送邮件小票接口（带错误捕获和日志上报）
 */
internal suspend fun CheckoutRepository.sendEmailReceiptWithErrorHandling(
    stackTrace: String,
    params: Map<String, Any>
): BaseModel<Any> {
    var response: BaseModel<Any>
    try {
        if (!NetworkUtils.isConnected()) {
            LogUtils.log("apiError", mapOf("phase" to 0, "msg" to "Network disconnect", "stackTrace" to stackTrace), upload = true)
            // Throwing here sends the offline case into the catch below, so it is logged twice: as
            // phase 0 here and as phase 1 there.
            throw HttpException(ApiResponse.error<Any>(-1, null))
        }
        response = getCheckoutApi().sendEmailReceipt(params)
    } catch (e: Throwable) {
        val (xid, httpMsg) = if (e is HttpException) {
            if (e.code() == 401) {
                if (AuthManager.hasSession()) {
                    if (AuthManager.isPinLoginInProgress()) {
                        // PIN登录进行中，收到旧请求的401，忽略
                        LogUtils.log("Exception", mapOf("msg" to "PIN登录进行中收到旧请求的401，已忽略", "stackTrack" to stackTrace))
                    } else {
                        val requestToken = e.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
                        // A request with no Authorization header gives null here, which counts as
                        // an outdated token unless the current token is also null.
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
                    // A length of 20000 reads up to 8192 bytes, 100 reads up to 100, and -1 reads
                    // up to 8192. One read may return fewer bytes than requested.
                    val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
                    // An unknown length (-1) still reads at most 8 KB
                    source.read(buffer, if (contentLength < 0L) 8192L else minOf(8192L, contentLength))
                    buffer.readUtf8()
                }
            )
        } else Pair(null, null)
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
        // Returning here skips the phase 2 check, so a caught failure is logged only once.
        return response
    }

    // Code 0 counts as success; any other code is logged, but the body is still returned
    // unchanged.
    if (response.code != 0) {
        LogUtils.log("apiError", mapOf("phase" to 2, "code" to response.code, "msg" to response.msg, "reason" to response.reason, "data" to response.data, "xid" to (response.xid ?: Defaults.DefaultXid.generate()), "stackTrace" to stackTrace), upload = true)
    }
    return response
}
