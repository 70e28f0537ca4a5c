/*
 * Sends one request to change an order's payment channel and turns every outcome into a
 * BaseModel<Any>. Offline devices and thrown errors go through handleFailure, which handles a 401
 * through AuthManager, captures x-tid and up to 8192 bytes of the error body, converts the error
 * with ApiException and logs it as phase 1. A returned body with a non-zero code is logged as
 * phase 2 and still returned. stackTrace from the constructor is attached to each log entry.
 */
package com.fensaren.data.order.repository

import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.AuthManager
import http.ApiResponse
import log.AppLogger
import app.log.Defaults
import retrofit2.HttpException

/**
 * 订单更改支付渠道 API 调用。
 *
 * [OrderRepository.orderChangeChannelUpdate] 的单次请求处理：
 * 网络连通性检查 → 参数构造 → API 调用 → 业务失败上报 → 异常捕获 + 401 处理 → 异常上报。
 */
internal class OrderChangeChannelUpdateApiCall(
    private val stackTrace: String,
    private val newPayChannel: String,
    private val checkoutRecordId: String,
    private val originPayChannel: String,
    private val shopId: String,
    private val repository: OrderRepository,
) {

    suspend fun invoke(): BaseModel<Any> {
        // The connectivity check sits inside the try, so its thrown HttpException is caught below
        // just like a network or server error.
        val response = try {
            // ── 网络连通性检查 ──
            if (!NetworkUtils.isConnected()) {
                AppLogger.log(
                    "apiError", mapOf(
                        "phase" to 0,
                        "msg" to "Network disconnect", "stackTrace" to stackTrace
                    ), isReportOnline = true
                )
                // The phase 0 entry is written first; the synthetic HttpException then adds a
                // phase 1 entry from handleFailure for the same offline attempt.
                throw HttpException(ApiResponse.error(-1, null))
            }

            // ── 执行请求 ──
            val params = mutableMapOf(
                "new_change_method" to newPayChannel,
                "checkout_record_id" to checkoutRecordId,
                "origin_change_method" to originPayChannel,
                "shop_id" to shopId
            )
            // The params map pairs the new and original channel under the "new_change_method" and
            // "origin_change_method" keys; values are sent unchecked.
            val api = OrderRepository.getOrderApi(repository)

            api.orderChangeChannelUpdate(params)
        } catch (e: Throwable) {
            // The early return skips the business-code check, which applies only to a body that
            // actually came back.
            return handleFailure(e)
        }

        // ── 业务逻辑失败上报 ──
        if (response.code != 0) {
            // Any code other than 0 is reported here but not converted, so the caller receives the
            // failing body and decides what to do. When response.xid is null, DefaultXid is logged
            // instead.
            AppLogger.log(
                "apiError", mapOf(
                    "phase" to 2,
                    "code" to response.code, "msg" to response.msg,
                    "reason" to response.reason, "data" to response.data, "xid" to (response.xid
                        ?: Defaults.DefaultXid.get()),
                    "stackTrace" to stackTrace
                ), isReportOnline = true
            )
        }

        return response
    }

    /**
     * 异常处理：
     * 1. HTTP 401 → 按登录状态分支处理（PIN 登录中 / 宽限期内 / 其他）
     * 2. HttpException：提取响应体和 x-tid
     * 3. 通过 [ApiException] 统一转换为 BaseModel 并上报
     */
    private fun handleFailure(e: Throwable): BaseModel<Any> {
        // These values are filled only for an HttpException; other throwables keep null and fall
        // back to the default xid in the log.
        var xTid: String? = null
        var httpMsg: String? = null

        // ── 401 处理 ──
        if (e is HttpException && e.code() == 401) {
            // With no grace period, a 401 always calls onUnauthorized. During the grace period it
            // is ignored while a PIN login runs, and otherwise acted on only if the token it
            // carried equals the current one.
            if (AuthManager.isInGracePeriod()) {
                if (AuthManager.isPinLoginInProgress()) {
                    // PIN 登录进行中 → 忽略旧请求的 401
                    AppLogger.log(
                        "Exception", mapOf(
                            "msg" to "PIN登录进行中收到旧请求的401，已忽略",
                            "stackTrack" to stackTrace
                        )
                    )
                } else {
                    // 宽限期内：比较请求所带凭证与当前凭证
                    val requestBearer =
                        e.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
                    val currentBearer = AuthManager.getToken()
                    // Compares the token with the "Bearer " prefix removed, so "Bearer t1" sent
                    // while getToken() returns "t1" counts as a match. A null header matches only
                    // a null current token.
                    if (requestBearer == currentBearer) {
                        // 凭证一致 → 按凭证失效处理
                        AuthManager.onUnauthorized()
                    } else {
                        // 凭证不一致：旧请求的 401 → 忽略
                        AppLogger.log(
                            "Exception", mapOf(
                                "msg" to "宽限期内收到旧请求的401，已忽略",
                                "stackTrack" to stackTrace
                            )
                        )
                    }
                }
            } else {
                // 不在宽限期 → 按凭证失效处理
                AuthManager.onUnauthorized()
            }
        }

        // ── 提取 HttpException 的响应体和 x-tid ──
        if (e is HttpException) {
            xTid = e.response()?.headers()?.get("x-tid")
            // The block runs only when an error body exists, and use releases the source after
            // this single read.
            e.response()?.errorBody()?.source()?.use { source ->
                val buffer = okio.Buffer()
                val peekLimit = 8192L
                val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
                // Requests min(8192, contentLength), or 8192 when the length is unknown (-1); for
                // example, 500 bytes are read in full and 10000 are cut to 8192.
                source.read(buffer, if (contentLength < 0) peekLimit else minOf(peekLimit, contentLength))
                httpMsg = buffer.readUtf8()
            }
        }

        // ── 统一转换 + 上报 ──
        val apiException = ApiException.from(e)
        // The BaseModel returned to invoke comes from ApiException.toResponse, and the code and
        // msg it produces are what the phase 1 log records.
        val response = apiException.toResponse<Any>()
        AppLogger.log(
            "apiError", mapOf(
                "phase" to 1,
                "exception" to e.javaClass.simpleName, "e.code" to if (e is HttpException) e.code() else "",
                "code" to response.code,
                "msg" to response.msg, "httpMsg" to httpMsg, "type" to apiException.type.name,
                "cause" to (e.cause?.javaClass?.simpleName ?: "null"), "xid" to (xTid
                    ?: Defaults.DefaultXid.get()), "stackTrace" to stackTrace
            ), isReportOnline = true
        )

        return response
    }
}
