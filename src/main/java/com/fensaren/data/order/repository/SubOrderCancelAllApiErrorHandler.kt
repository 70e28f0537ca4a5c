/*
 * Cancels a list of sub-orders through the order API and returns any failure as a BaseModel
 * instead of throwing. When offline it throws before sending, so the same catch path handles that
 * case. That path may clear the stored token on a 401, reads the trace id and up to 8192 bytes of
 * the error body, and logs them as phase 1. A normal response with a nonzero code is logged as
 * phase 2.
 */
package com.fensaren.data.order.repository

import app.log.Defaults
import app.log.LogUtils
import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.AuthManager
import http.ApiResponse
import okio.Buffer
import retrofit2.HttpException

/**
 * stackTrace is copied into every log entry written here.
 */
suspend fun OrderRepository.subOrderCancelAllApiErrorHandler(
    stackTrace: String,
    repository: OrderRepository,
    shopId: String,
    orderId: String,
    subOrderList: List<Long>
): BaseModel<Any> { return try {
    // 请求前检查网络连接
    if (!NetworkUtils.isConnected()) {
        // Phase 0 marks a request that was never sent.
        LogUtils.log(
            "apiError", mapOf(
                "phase" to 0,
                "msg" to "Network disconnect",
                "stackTrace" to stackTrace
            ),
            upload = true
        )
        // 抛出网络错误，交由下方异常处理
        throw HttpException(ApiResponse.error<Any>(-1, null))
    }

    val params = mapOf(
        "shop_id" to shopId,
        "order_id" to orderId,
        "sub_order_ids" to subOrderList,
    )
    repository.orderApi.cancelAllSubOrders(params)
} catch (e: Throwable) {
    var httpMsg: String? = null
    var xid: String? = null

    // 处理401：请求所带Token与当前Token不同则视为旧请求并忽略，否则清除Token
    if (e is HttpException && e.code() == 401) {
        // When logged out, a 401 always clears the token. When logged in, it clears only if the
        // request carried the current token.
        if (AuthManager.isLoggedIn()) {
            if (AuthManager.isPinLoginInProgress()) {
                LogUtils.log(
                    "Exception",
                    mapOf("msg" to "PIN登录进行中收到旧请求的401，已忽略", "stackTrack" to stackTrace)
                )
            } else {
                // Example: a request sent with token A that fails after the token became B gives A
                // != B, so the 401 is ignored. A missing header yields null and also counts as
                // stale unless the current token is null too.
                val ifnLog = {
                    val authHeader = e.response()?.raw()?.request?.header("Authorization")
                    val requestToken = authHeader?.removePrefix("Bearer ")
                    val currentToken = AuthManager.getAccessToken()
                    requestToken != currentToken
                }
                if (ifnLog()) {
                    LogUtils.log("Exception",mapOf("msg" to "宽限期内收到旧请求的401，已忽略","stackTrack" to stackTrace))
                } else {
                    AuthManager.clearToken()
                }
            }
        } else {
            AuthManager.clearToken()
        }
    }

    if (e is HttpException) {
        xid = e.response()?.headers()?.get("x-tid")
    }

    if (e is HttpException) {
        val source = e.response()?.errorBody()?.source()
        source?.use {
            val buffer = Buffer()
            // A 500-byte body reads at most 500 bytes. A single read may return fewer, so httpMsg
            // can hold only a prefix of the body.
            val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
            // 长度未知时contentLength为-1，此时最多读取8192字节
            it.read(buffer, if (contentLength < 0) 8192L else minOf(8192L, contentLength))
            val bodyString = buffer.readUtf8()
            httpMsg = bodyString
        }
    }

    // The returned model comes from ApiException's mapping of the throwable; the body text is only
    // logged.
    val exception = ApiException.fromThrowable(e)
    val errorModel = exception.toResponse<Any>()

    LogUtils.log(
        "apiError", mapOf(
            "phase" to 1,
            "exception" to e::class.java.simpleName,
            "e.code" to if (e is HttpException) e.code() else "",
            "code" to errorModel.code,
            "msg" to errorModel.msg,
            "httpMsg" to httpMsg,
            "type" to exception.type.name,
            "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
            "xid" to (xid ?: Defaults.DefaultXid.get()),
            "stackTrace" to stackTrace
        ),
        upload = true
    )
    // 返回错误响应
    return errorModel
}.also { model ->
    if (model.code != 0) {
        // Only models returned by the API call reach here, because the catch branch exits through
        // its own return.
        val xid = model.xid
        LogUtils.log(
            "apiError", mapOf(
                "phase" to 2,
                "code" to model.code,
                "msg" to model.msg,
                "reason" to model.reason,
                "data" to model.data,
                "xid" to (xid ?: Defaults.DefaultXid.get()),
                "stackTrace" to stackTrace
            ),
            upload = true
        )
    }
}
}
