/*
 * Locks a bill for checkout on the server and reports every outcome as a BaseModel rather than an
 * exception. Network state is checked before the call, and a normal reply passes through, logged
 * only when its code is not zero. All failures land in one catch, which may act on an HTTP 401
 * through AuthManager. It then turns the throwable into an ApiException-based response, logged
 * with the trace id and up to 8 KB of the error body.
 */
package com.fensaren.data.checkout.repository

import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.AuthManager
import http.ApiResponse
import app.log.DefaultXid
import app.log.LogUtils
import okio.Buffer
import retrofit2.HttpException

/**
 * The four ids go out as a map keyed shop_id, bill_id, ecr_id and paying_info; mStackTrack only
 * feeds the logs.
 */
internal suspend fun CheckoutRepository.billCheckoutLockWithErrorHandling(
    mStackTrack: String,
    shopId: String,
    billId: String,
    ecrId: String,
    payingInfo: String
): BaseModel<Any> {
    try {
        if (!NetworkUtils.isConnected()) {
            LogUtils.e("apiError", mapOf("phase" to 0, "msg" to "Network disconnect", "stackTrace" to mStackTrack), upload = true)
            // Because this throw sits in the try, the offline case is logged twice: once here as
            // phase 0 and again as phase 1 in the catch.
            throw HttpException(ApiResponse.error<Any>(-1, null))
        }
        @Suppress("UNCHECKED_CAST")
        return (checkoutApi.billCheckoutLock(
            mapOf(
                "shop_id" to shopId,
                "bill_id" to billId,
                "ecr_id" to ecrId,
                "paying_info" to payingInfo
            )
        ) as BaseModel<Any>).let { r ->
            if (r.code != 0) LogUtils.e("apiError", mapOf(
                "phase" to 2, "code" to r.code, "msg" to r.msg, "reason" to r.reason,
                "data" to r.data, "xid" to (r.xid ?: DefaultXid.value()),
                "stackTrace" to mStackTrack
            ), upload = true)
            // The reply is returned even when its code is non-zero; only the log marks it.
            r
        }
    } catch (e: Throwable) {
        var xTid: String? = null
        fun Throwable.code(): Any = if ( this is HttpException) this.code() else {""}
        var httpMsg: String? = null
        if ( e is HttpException) {
            if (e.code() == 401) {
                // During the grace period, a 401 can come from a request made before the token
                // changed, so it is filtered before onUnauthorized runs.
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
                        // The request's Authorization header, without "Bearer ", is compared with
                        // the current token; only an equal token counts as a real 401.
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
                    @Suppress("CheckResult")
                    AuthManager.onUnauthorized()
                }
            }
            // The server's x-tid header is used as the logged xid, with DefaultXid as the fallback
            // when it is absent or the error is not an HttpException.
            xTid = e.response()?.headers()?.get("x-tid")
            // Read at most 8 KB of the error body for the log
            e.response()?.errorBody()?.source()?.use { source ->
                val buffer = Buffer()
                val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
                // With a contentLength of 1000 the read asks for 1000 bytes; with 50000, or an
                // unknown length of -1, it asks for 8192.
                source.read(buffer, minOf(8192L, if (contentLength < 0) 8192L else contentLength))
                httpMsg = buffer.readUtf8()
            }
        }
        // 转换为规范异常再输出
        val apiException = ApiException.from(e)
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
            // Non-HTTP throwables skip the 401 and body handling, so httpMsg is logged as null and
            // e.code as an empty string.
            r
        }
    }
}
