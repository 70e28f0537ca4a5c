/*
 * Fetches a parent order's detail, choosing the table-order or regular endpoint by isTableOrder,
 * and turns failures into a BaseModel result. Connectivity is checked first. Every throwable
 * raised by the check or the call goes to handleParentOrderDetailError, which handles clearing the
 * session on a 401, captures the tid header and at most 8192 bytes of error body, and builds the
 * response from ApiException. Non-zero business codes from a completed call are logged as phase 2
 * and returned unchanged.
 */
package com.fensaren.data.order.repository

import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.data.order.model.detail_v2.OrderDetailModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.AuthManager
import app.log.DefaultXid
import app.log.LogUtils
import http.ApiResponse
import retrofit2.HttpException

/**
 * 带 API 错误处理的 getParentOrderDetail 调用
 */
suspend fun getParentOrderDetailWithErrorHandler(
    stackTrace: String,
    isTableOrder: Boolean,
    repository: OrderRepository,
    orderId: String,
    shopId: String
): BaseModel<OrderDetailModel> {
    val res = try {
        if (!NetworkUtils.isConnected()) {
            LogUtils.error(
                "apiError",
                mapOf(
                    "phase" to 0,
                    "msg" to "Network disconnect",
                    "stackTrace" to stackTrace
                ),
                showStack = true
            )
            // Being offline raises a synthetic HttpException, so it is logged twice: as phase 0
            // here, then as phase 1 in the handler.
            throw HttpException(ApiResponse.error<Any>(-1, null))
        }
        // isTableOrder only picks the endpoint; both endpoints take the same orderId and shopId
        // and return the same model type.
        if (isTableOrder) repository.getOrderApi()
            .getParentOrderDetailTable(orderId, shopId) else repository.getOrderApi()
            .getParentOrderDetail(orderId, shopId)
    } catch (e: Throwable) {
        // The catch is for Throwable, so the handler's response replaces anything thrown,
        // including the offline exception above.
        return handleParentOrderDetailError(e, stackTrace)
    }
    if (res.code != 0) {
        LogUtils.error(
            "apiError",
            mapOf(
                "phase" to 2,
                "code" to res.code,
                "msg" to res.msg,
                "reason" to res.reason,
                "data" to res.data,
                "xid" to (res.xid ?: DefaultXid.get()),
                "stackTrace" to stackTrace
            ),
            showStack = true
        )
    }
    return res
}

/**
 * 处理 getParentOrderDetail 的 HttpException / 其他异常
 */
private fun handleParentOrderDetailError(
    e: Throwable,
    stackTrace: String
): BaseModel<OrderDetailModel> {
    var e_body: String? = null
    var e_xid: String? = null

    if (e is HttpException) {
        // A 401 clears auth when logged out. When logged in, it clears auth only if no PIN login
        // is in progress and the request's bearer token equals the current token; otherwise it is
        // treated as a stale request and only logged.
        if (e.code() == 401) {
            val auth = AuthManager
            if (auth.isLoggedIn()) {
                if (auth.isPinLoginInProgress()) {
                    LogUtils.error(
                        "Exception",
                        mapOf(
                            "msg" to "PIN登录进行中收到旧请求的401，已忽略",
                            "stackTrack" to stackTrace
                        )
                    )
                } else {
                    // The token comes from the raw OkHttp request that received the 401; a request
                    // without an Authorization header yields null here.
                    val token = e.response()?.raw()?.request?.header("Authorization")
                        ?.removePrefix("Bearer ")
                    val cur = auth.token()
                    // A mismatch means the token was replaced after this request was sent, so
                    // clearing here would drop the token that replaced it.
                    if (token != cur) {
                        LogUtils.error(
                            "Exception",
                            mapOf(
                                "msg" to "宽限期内收到旧请求的401，已忽略",
                                "stackTrack" to stackTrace
                            )
                        )
                    } else {
                        auth.clear()
                    }
                }
            } else {
                auth.clear()
            }
        }

        e_xid = e.response()?.headers()?.get("x-tid")
        e_body = e.response()?.errorBody()?.source()?.use { es ->
            val buffer = okio.Buffer()
            // A contentLength of -1 means the size is unknown, and the read falls back to 8192.
            // Otherwise it takes the smaller of 8192 and the size, so 5000 gives 5000.
            val available = e.response()?.errorBody()?.contentLength() ?: 0L
            // 长度未知时 contentLength 为 -1，此时最多读取 8192 字节
            val length = if (available < 0L) 8192L else minOf(8192L, available)
            es.read(buffer, length)
            buffer.readUtf8()
        }
    }

    // The returned model's code and message come from ApiException.toResponse; the body text read
    // above is only logged as httpMsg.
    val ex = ApiException.fromThrowable(e)
    val response = ex.toResponse<OrderDetailModel>()
    LogUtils.error(
        "apiError",
        mapOf(
            "phase" to 1,
            "exception" to e.javaClass.simpleName,
            "e.code" to (if (e is HttpException) e.code() else ""),
            "code" to response.code,
            "msg" to response.msg,
            "httpMsg" to e_body,
            "type" to ex.type.name,
            "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
            "xid" to (e_xid ?: DefaultXid.get()),
            "stackTrace" to stackTrace
        ),
        showStack = true
    )

    return response
}
