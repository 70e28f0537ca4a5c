/*
 * Wraps the order-calculate API call so that its failures come back as a BaseModel instead of a
 * thrown error, and uploads an "apiError" log event for each failure. invoke first checks
 * connectivity, then posts params through repository.orderApi. Thrown errors share one catch path.
 * That path may log the user out on a 401, captures the x-tid header and a bounded slice of the
 * error body, and converts the throwable through ApiException. Received responses with a non-zero
 * code are logged too and then returned unchanged. The stackTrace given at construction is
 * attached to every log event, so a failure can be traced back to its caller.
 */
package com.fensaren.data.order.repository

import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.data.order.model.confirm.OrderCalculateModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.AuthManager
import app.log.Defaults
import app.log.LogUtils
import http.ApiResponse
import retrofit2.HttpException

internal class OrderCalculateApiErrorHandler(
    private val stackTrace: String,
    private val repository: OrderRepository,
    private val params: Map<String, Any?>
) {
    suspend operator fun invoke(): BaseModel<OrderCalculateModel> {
        val model = try {
            if (!NetworkUtils.isConnected()) {
                LogUtils.event(
                    "apiError", mapOf(
                        "phase" to 0,
                        "msg" to "Network disconnect",
                        "stackTrace" to stackTrace
                    ), upload = true
                )
                // Throwing here sends the offline case into the catch below, so it gets the same
                // conversion and phase 1 log as a real HTTP failure.
                throw HttpException(ApiResponse.error<Any>(-1, null))
            }
            repository.orderApi.orderCalculate(params)
        } catch (ex: Throwable) {
            var xid: String? = null
            var errMsg: String? = null
            if (ex is retrofit2.HttpException) {
                if (ex.code() == 401) {
                    // A 401 inside the grace period may belong to a request sent before the token
                    // changed, so it is only acted on when it carries the current token.
                    if (AuthManager.isInGracePeriod()) {
                        if (AuthManager.isPinLoginInProgress()) {
                            // PIN登陆，忽略401
                            LogUtils.event("Exception" , mapOf("msg" to "PIN登录进行中收到旧请求的401，已忽略", "stackTrack" to stackTrace))
                        } else {
                            // 检查请求所带 token 是否为当前 token
                            val oldToken = ex.response()?.raw()?.request
                                ?.header("Authorization")
                                ?.removePrefix("Bearer ")
                            // Example: a request leaves with token A, the token becomes B, and
                            // then its 401 arrives. Because "A" differs from "B", the 401 is
                            // ignored. If the request had no Authorization header, oldToken is
                            // null, and the 401 is ignored unless currentToken() is also null.
                            if (oldToken != AuthManager.currentToken()) {
                                // 旧 token 的请求，忽略401
                                LogUtils.event("Exception" , mapOf("msg" to "宽限期内收到旧请求的401，已忽略", "stackTrack" to stackTrace))
                            } else {
                                AuthManager.logout()
                            }
                        }
                    } else {
                        // Outside the grace period, every 401 logs the user out.
                        AuthManager.logout()
                    }
                }
                xid = ex.response()?.headers()?.get("x-tid")
                errMsg = ex.response()?.errorBody()?.source()?.use { source ->
                    val buffer = okio.Buffer()
                    // At most 8192 bytes are read. A length of 300 reads up to 300 bytes, 20000
                    // reads up to 8192, and an unknown length (-1) reads up to 8192.
                    val contentLength = ex.response()?.errorBody()?.contentLength() ?: 0L
                    // 长度未知时返回 -1，此时最多读取 8192 字节
                    val peekLength = if (contentLength < 0L) 8192L else minOf(8192L, contentLength)
                    source.read(buffer, peekLength)
                    buffer.readUtf8()
                }
            }
            val apiException = ApiException.from(ex)
            val response: BaseModel<OrderCalculateModel> = apiException
                .toResponse<OrderCalculateModel>()
                .also {
                    LogUtils.event(
                        "apiError", mapOf(
                            "phase" to 1,
                            "exception" to ex.javaClass.simpleName,
                            "e.code" to ((ex as? retrofit2.HttpException)?.code() ?: ""),
                            "code" to it.code,
                            "msg" to it.msg,
                            "httpMsg" to errMsg,
                            "type" to apiException.type.name,
                            "cause" to (ex.cause?.javaClass?.simpleName ?: "null"),
                            "xid" to (xid ?: Defaults.Companion.defaultXid()),
                            "stackTrace" to stackTrace
                        ), upload = true
                    )
                }
            // Returning from the catch skips the phase 2 check, which applies only to responses
            // actually received.
            return response
        }
        // A received response with a non-zero code is a server-side failure. It is logged as phase
        // 2 but still returned to the caller.
        if (model.code != 0) {
            LogUtils.event(
                "apiError", mapOf(
                    "phase" to 2,
                    "code" to model.code,
                    "msg" to model.msg,
                    "reason" to model.reason,
                    "data" to model.data,
                    "xid" to (model.xid ?: Defaults.Companion.defaultXid()),
                    "stackTrace" to stackTrace
                ), upload = true
            )
        }
        return model
    }
}
