/*
 * Sends one order-cancel request and always returns a BaseModel rather than throwing. Any
 * Throwable, including the HttpException raised on purpose when the device is offline, goes to
 * handleFailure. That method may notify AuthManager on a 401, reads the error body and x-tid,
 * converts the error through ApiException and logs it. A completed call with a non-zero code is
 * logged as phase 2 and returned unchanged. The "apiError" phases are 0 for offline, 1 for an
 * exception and 2 for a business failure, and every log entry carries the constructor's
 * stackTrace.
 */
package com.fensaren.data.order.repository

import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.data.order.model.OrderCancelResultModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.AuthManager
import http.ApiResponse
import log.AppLogger
import app.log.Defaults
import retrofit2.HttpException

/**
 * 订单取消 API 调用。
 *
 * [OrderRepository.orderCancel] 的单次请求处理：
 * 网络连通性检查 → 参数构造 → API 调用 → 业务失败上报 → 异常捕获 + 401 处理 → 异常上报。
 */
internal class OrderCancelApiCall(
    private val stackTrace: String,
    private val repository: OrderRepository,
    private val shopId: String,
    private val orderId: String,
    private val reasonEnum: String,
    private val reasonMessage: String,
    private val pinCode: String,
) {

    suspend fun invoke(): BaseModel<OrderCancelResultModel> {
        // The try wraps both the connectivity check and the API call, so an offline device also
        // ends in handleFailure and yields a converted BaseModel instead of an exception for the
        // caller.
        val response = try {
            // ── 网络连通性检查 ──
            if (!NetworkUtils.isConnected()) {
                AppLogger.log(
                    "apiError", mapOf(
                        "phase" to 0,
                        "msg" to "Network disconnect", "stackTrace" to stackTrace
                    ), isReportOnline = true
                )
                // Throwing an HttpException built from ApiResponse.error(-1, null) sends the
                // offline case through the same conversion and phase 1 logging as a real HTTP
                // failure, after this phase 0 entry.
                throw HttpException(ApiResponse.error(-1, null))
            }

            // The map keys are the request field names; all five values are passed exactly as
            // given, and empty strings are not checked.
            OrderRepository.getOrderApi(repository).orderCancel(
                mapOf(
                    "shop_id" to shopId,
                    "order_id" to orderId,
                    "reason_enum" to reasonEnum,
                    "reason_message" to reasonMessage,
                    "granter_pin_code" to pinCode
                )
            )
        } catch (e: Throwable) {
            // Returning from inside catch leaves invoke at once, so the phase 2 check below runs
            // only when the call actually returned a body.
            return handleFailure(e)
        }

        // ── 业务逻辑失败上报 ──
        if (response.code != 0) {
            // Only code 0 counts as success; any other code is logged but the response is still
            // returned, so the caller must check code itself. A missing xid is logged as
            // Defaults.DefaultXid.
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
    private fun handleFailure(e: Throwable): BaseModel<OrderCancelResultModel> {
        // Both stay null for anything that is not an HttpException, so such failures log a null
        // httpMsg and the default xid.
        var xTid: String? = null
        var httpMsg: String? = null

        // ── 401 处理 ──
        if (e is HttpException && e.code() == 401) {
            // Outside the grace period every 401 calls onUnauthorized. Inside it, a PIN login in
            // progress means the 401 is only logged; otherwise onUnauthorized runs only when the
            // request's token matches the current one.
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
                    // If the request had no Authorization header, requestBearer is null and
                    // matches only when getToken() is also null. For example, a request sent with
                    // "Bearer abc" while the current token is "abc" triggers onUnauthorized; with
                    // a current token of "xyz" it is ignored.
                    val currentBearer = AuthManager.getToken()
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
            // The error response's x-tid header becomes the xid in the phase 1 log when it is
            // present.
            xTid = e.response()?.headers()?.get("x-tid")
            // use closes the source after the read, so the error body is consumed here.
            e.response()?.errorBody()?.source()?.use { source ->
                val buffer = okio.Buffer()
                val peekLimit = 8192L
                val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
                // One read of at most 8192 bytes: an unknown length of -1 requests 8192, 300
                // requests 300, and 20000 is capped at 8192. A length of 0 reads nothing and
                // leaves httpMsg empty.
                source.read(buffer, if (contentLength < 0) peekLimit else minOf(peekLimit, contentLength))
                httpMsg = buffer.readUtf8()
            }
        }

        // ── 统一转换 + 上报 ──
        val apiException = ApiException.from(e)
        // toResponse builds the BaseModel that invoke returns, and its code and msg are logged
        // with the exception class, the HTTP status ("" when e is not an HttpException), the type
        // name and the cause class.
        val response = apiException.toResponse<OrderCancelResultModel>()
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
