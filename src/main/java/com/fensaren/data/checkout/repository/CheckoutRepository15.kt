/*
 * Sends an SMS receipt through the checkout API and always returns a BaseModel instead of
 * throwing. Connectivity is checked first, and a normal reply is passed back as is, logged only
 * when its code is non-zero. Any Throwable, including the offline one thrown here, is caught. An
 * HTTP 401 may then go to AuthManager's unauthorized handling, and the error is turned into an
 * ApiException-based response, logged with a trace id and part of the error body.
 */
package com.fensaren.data.checkout.repository

import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.data.order.model.detail_v2.PlainOrderSendSmsReceiptModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.AuthManager
import retrofit2.Response
import app.log.DefaultXid
import app.log.LogUtils
import app.datacache.toParamMap
import okio.Buffer
import retrofit2.HttpException
import http.ApiResponse

/**
 * mStackTrack is only copied into log entries; req is flattened to a parameter map before sending.
 */
internal suspend fun CheckoutRepository.sendSmsReceiptWithErrorHandling(
    mStackTrack: String,
    req: PlainOrderSendSmsReceiptModel
): BaseModel<Any> {
    try {
        if (!NetworkUtils.isConnected()) {
            LogUtils.e("apiError", mapOf("phase" to 0, "msg" to "Network disconnect", "stackTrace" to mStackTrack), upload = true)
            // This throw is inside the try, so the catch below also handles it, and an offline
            // call is logged as phase 0 and then as phase 1.
            throw HttpException(ApiResponse.error<Any>(-1, null))
        }
        @Suppress("UNCHECKED_CAST")
        return (checkoutApi.sendSmsReceipt(req.toParamMap(setOf("customer_phone"))) as BaseModel<Any>).let { r ->
            if (r.code != 0) LogUtils.e("apiError", mapOf(
                "phase" to 2, "code" to r.code, "msg" to r.msg, "reason" to r.reason,
                "data" to r.data, "xid" to (r.xid ?: DefaultXid.value()),
                "stackTrace" to mStackTrack
            ), upload = true)
            // A non-zero business code is logged but still returned to the caller unchanged.
            r
        }
    } catch (e: Throwable) {
        var xTid: String? = null
        // Gives the HTTP status for the "e.code" log field, or an empty string for any other
        // Throwable.
        fun Throwable.code(): Any = if ( this is HttpException) this.code() else {""}
        var httpMsg: String? = null
        if ( e is HttpException) {
            if (e.code() == 401) {
                if (AuthManager.isInGracePeriod()) {
                    if (AuthManager.isPinLoginInProgress()) {
                        LogUtils.e("Exception", mapOf(
                            "msg" to "PIN登录进行中收到旧请求的401，已忽略",
                            "stackTrack" to mStackTrack as String
                        ))
                    } else {
                        // PIN登录结束后，发起普通请求时， 记录发起此次请求时记录的一个token，如果401返回时，与当前的accessToken不同，说明是旧请求，已忽略
                        val req401AccessToken = e.response()?.raw()?.request
                            ?.header("Authorization")?.removePrefix("Bearer ")
                        // A token mismatch means the 401 belongs to a request sent with an older
                        // token, so it is only logged.
                        if (req401AccessToken != AuthManager.currentAccessToken()) {
                            LogUtils.e("Exception", mapOf(
                                "msg" to "宽限期内收到旧请求的401，已忽略",
                                "stackTrack" to mStackTrack as String
                            ))
                        } else {
                            @Suppress("CheckResult")
                            AuthManager.onUnauthorized()
                        }
                    }
                } else {
                    // Outside the grace period, every 401 reaches onUnauthorized without checking
                    // which token was sent.
                    @Suppress("CheckResult")
                    AuthManager.onUnauthorized()
                }
            }
            xTid = e.response()?.headers()?.get("x-tid")
            // Read at most 8 KB of the error body for the log
            e.response()?.errorBody()?.source()?.use { source ->
                val buffer = Buffer()
                val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
                // A negative length means unknown, so the cap applies: a length of 300 reads 300
                // bytes, and 20000 or -1 reads 8192.
                source.read(buffer, minOf(8192L, if (contentLength < 0) 8192L else contentLength))
                httpMsg = buffer.readUtf8()
            }
        }
        // 转换为规范异常再输出
        val apiException = ApiException.from(e)
        // The returned model is built from the converted exception, so callers see the failure in
        // its code and msg.
        return apiException.toResponse<Any>().let { r ->
            LogUtils.e("apiError", mapOf(
                "phase" to 1,
                "exception" to e.javaClass.simpleName,
                "e.code" to e.code(),
                "code" to r.code,
                "msg" to r.msg,
                "httpMsg" to httpMsg,
                "type" to apiException.type.name,
                "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                "xid" to (xTid ?: DefaultXid.value()),
                "stackTrace" to mStackTrack
            ), upload = true)
            r
        }
    }
}
