/*
 * Wraps the order-processing-count request so that callers get a BaseModel rather than an
 * exception. getOrderProcessingCountWithErrorHandler checks connectivity first and then calls the
 * order API. Any throwable other than cancellation goes to handleOrderProcessingCountError, which
 * may clear the AuthManager session on a 401, captures the tid header and the error body, and
 * converts the throwable through ApiException into a response. Logged errors carry a phase: 0 when
 * offline, 1 for an exception, and 2 for a completed call whose business code is non-zero.
 */
package com.fensaren.data.order.repository

import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.data.order.model.OngoingOrderCountModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.AuthManager
import app.log.DefaultXid
import app.log.LogUtils
import http.ApiResponse
import retrofit2.HttpException

/**
 * 带 API 错误处理的 getOrderProcessingCount 调用
 */
suspend fun getOrderProcessingCountWithErrorHandler(
    stackTrace: String,
    params: Map<String, Any>,
    repository: OrderRepository
): BaseModel<OngoingOrderCountModel> {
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
            // Being offline is turned into a synthetic HttpException so that it follows the same
            // handler path, and gets the same phase-1 log, as real HTTP failures.
            throw HttpException(ApiResponse.error(-1, null))
        }
        repository
            .getOrderApi()
            .getOrderProcessingCount(params)
    } catch (e: Throwable) {
        // Cancellation is rethrown so the coroutine still stops; turning it into an error response
        // would hide the cancel.
        if (e is kotlin.coroutines.cancellation.CancellationException) throw e
        return handleOrderProcessingCountError(e, stackTrace)
    }
    // A parsed response with a non-zero code is only logged and is then returned unchanged, not
    // converted.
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
 * 处理 getOrderProcessingCount 的 HttpException / 其他异常
 */
private fun handleOrderProcessingCountError(
    e: Throwable,
    stackTrace: String
): BaseModel<OngoingOrderCountModel> {
    var e_body: String? = null
    var e_xid: String? = null

    if (e is HttpException) {
        // On a 401 the session is cleared only when the rejected request used the current token
        // and no PIN login is running. A 401 from a request sent with an older token is logged and
        // ignored. When not logged in, clear runs regardless.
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
                    // Strips the "Bearer " prefix so the header value can be compared with
                    // auth.token(). A missing header gives null, which differs from any non-null
                    // current token.
                    val token = e.response()?.raw()?.request?.header("Authorization")
                        ?.removePrefix("Bearer ")
                    val cur = auth.token()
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

        // The tid header and the body are read for every HttpException, not only for a 401.
        e_xid = e.response()?.headers()?.get("x-tid")
        e_body = e.response()?.errorBody()?.source()?.use { es ->
            val buffer = okio.Buffer()
            // The read is capped at 8192 bytes: a length of 20000 reads up to 8192, 300 reads up
            // to 300, 0 reads nothing, and unknown (-1) reads up to 8192. A single read may return
            // fewer bytes.
            val available = e.response()?.errorBody()?.contentLength() ?: 0L
            // 长度未知时 contentLength 为 -1，此时最多读取 8192 字节
            val length = if (available < 0L) 8192L else minOf(8192L, available)
            es.read(buffer, length)
            buffer.readUtf8()
        }
    }

    // ApiException decides the response code and message; e_body only goes to the log, not into
    // the returned model.
    val ex = ApiException.fromThrowable(e)
    val response = ex.toResponse<OngoingOrderCountModel>()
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
