/*
 * Confirms one sub-order through the order API and returns failures as a BaseModel rather than an
 * exception. An offline check throws before the call, so the catch branch covers it. There a 401
 * may clear the stored token, and the x-tid header and a bounded slice of the error body are read.
 * Everything is logged as phase 1 before the mapped error model is returned. Normal responses with
 * a nonzero code get a phase 2 log.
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

suspend fun OrderRepository.subOrderConfirmApiErrorHandler(
    stackTrace: String,
    repository: OrderRepository,
    shopId: String,
    subOrderId: String
): BaseModel<Any> { return try {
    // 请求前检查网络连接
    if (!NetworkUtils.isConnected()) {
        // Phase 0 is written only on this offline path.
        LogUtils.log(
            "apiError", mapOf(
                "phase" to 0,
                "msg" to "Network disconnect",
                "stackTrace" to stackTrace
            ),
            upload = true
        )
        // 抛出网络错误，交由下方异常处理
        throw HttpException(ApiResponse.error(-1, null))
    }

    val params = mapOf(
        "shop_id" to shopId,
        "sub_order_id" to subOrderId
    )
    repository.orderApi.confirmSubOrder(params)
} catch (e: Throwable) {
    var httpMsg: String? = null
    var xid: String? = null

    // 处理401：请求所带Token与当前Token不同则视为旧请求并忽略，否则清除Token
    if (e is HttpException && e.code() == 401) {
        if (AuthManager.isLoggedIn()) {
            // During a PIN login, any 401 is logged and ignored without touching the token.
            if (AuthManager.isPinLoginInProgress()) {
                LogUtils.log(
                    "Exception",
                    mapOf("msg" to "PIN登录进行中收到旧请求的401，已忽略", "stackTrack" to stackTrace)
                )
            } else {
                // Returns true when the Authorization token of the failed request differs from the
                // current one, meaning the 401 belongs to an older token.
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
            // When not logged in, the token is cleared unconditionally.
            AuthManager.clearToken()
        }
    }

    if (e is HttpException) {
        // A missing response or header leaves xid null, so the logs fall back to the default xid.
        xid = e.response()?.headers()?.get("x-tid")
    }

    if (e is HttpException) {
        val source = e.response()?.errorBody()?.source()
        source?.use {
            val buffer = Buffer()
            // If errorBody is null, source is null and nothing is read, leaving httpMsg null.
            // Otherwise at most min(8192, length) bytes are read, for example 8192 of a 20000-byte
            // body.
            val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
            // 长度未知时contentLength为-1，此时最多读取8192字节
            it.read(buffer, if (contentLength < 0) 8192L else minOf(8192L, contentLength))
            val bodyString = buffer.readUtf8()
            httpMsg = bodyString
        }
    }

    val exception = ApiException.fromThrowable(e)
    // This model, not the raw body, is what the caller receives.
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
        // Catch results return early and skip this block, so phase 2 only covers API responses
        // whose code is nonzero.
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
