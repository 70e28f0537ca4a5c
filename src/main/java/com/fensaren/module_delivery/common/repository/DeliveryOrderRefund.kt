/*
 * Wraps the delivery-order refund request so that failures come back as a
 * BaseModel<DeliveryOrderRefundResultModel> rather than as a thrown exception. The order is fixed:
 * a connectivity check, then the apiService call, then one of two paths. The catch path extracts
 * the x-tid header and a capped slice of the error body, converts the throwable with
 * ApiException.fromThrowable, calls handleApiException and logs phase 3. The other path logs phase
 * 4 when code is not 0. On that second path the refund result is returned untouched, so callers
 * still have to inspect code.
 */
package com.fensaren.module_delivery.common.repository

import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.data.delivery.common.model.DeliveryOrderRefundResultModel
import com.fensaren.module_common.net.ApiException
import com.fensaren.module_common.net.handleApiException
import com.fensaren.module_common.request.base.BaseModel
import http.ApiResponse
import app.log.Defaults
import app.log.LogUtils
import okio.Buffer
import retrofit2.HttpException

internal suspend fun DeliveryRepository.deliveryOrderRefundSafe(
    stackTrace: String,
    showToast: Boolean,
    params: Map<String, Any>
): BaseModel<DeliveryOrderRefundResultModel> {
    val baseModel = try {
        // 1. 网络检查
        if (!NetworkUtils.isConnected()) {
            LogUtils.logEvent(
                "apiError",
                mapOf("phase" to 5, "msg" to "Network disconnect", "stackTrace" to stackTrace),
                upload = true
            )
            // 抛出模拟的 HttpException
            throw HttpException(ApiResponse.error<Any>(-1, null))
        }

        apiService.deliveryOrderRefund(params)
    } catch (e: Throwable) {
        val isHttpException = e is HttpException
        var xid: String? = null
        var httpMsg: String? = null

        if (e is HttpException) {
            val response = e.response()
            // The header xid wins. When it is absent, the event falls back to
            // Defaults.DefaultXid.defaultXid(), which is read before the clear() call below.
            xid = response?.headers()?.get("x-tid")
            val errorBody = response?.errorBody()
            if (errorBody != null) {
                // 直接读取流
                val source = errorBody.source()
                source.use { s ->
                    val buffer = Buffer()
                    // With a contentLength of 0 the read asks for zero bytes, and httpMsg ends up
                    // empty. A length of -1 is mapped to the 8192 cap.
                    val contentLength = errorBody.contentLength()
                    // 长度未知 (-1) 时最多读取 8192 字节
                    s.read(buffer, minOf(8192L, if (contentLength < 0L) 8192L else contentLength))
                    httpMsg = buffer.readUtf8()
                }
            }
        }

        val apiException = ApiException.fromThrowable(e)

        handleApiException(apiException, showToast)

        LogUtils.logEvent(
            "apiError", mapOf(
                "phase" to 3, "exception" to e.javaClass.simpleName, "e.code" to if (isHttpException) (e as HttpException).code() else "",
                "code" to apiException.code,
                "msg" to apiException.message, "httpMsg" to httpMsg, "xid" to (xid ?: Defaults.DefaultXid.defaultXid()), "stackTrace" to stackTrace
            ),
            upload = true
        )
        Defaults.DefaultXid.clear()
        // The early return skips the code check below, so a converted exception is never logged a
        // second time as phase 4.
        return apiException.toResponse<DeliveryOrderRefundResultModel>()
    }

    // 业务逻辑错误 (code != 0)
    if (baseModel.code != 0) {
        LogUtils.logEvent(
            "apiError", mapOf(
                "phase" to 4, "code" to baseModel.code, "msg" to baseModel.msg,
                "xid" to (baseModel.xid ?: Defaults.DefaultXid.defaultXid()), "stackTrace" to stackTrace
            ),
            upload = true
        )
        Defaults.DefaultXid.clear()
    }
    return baseModel
}
