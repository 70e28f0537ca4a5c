/*
 * Sends a delivery status update and returns a BaseModel<Any> in place of a thrown error; status
 * is passed to apiService.updateStatus separately from the params map. An offline call is logged
 * as phase 5 and then forced through the same catch as real failures by throwing an HttpException.
 * That catch collects the x-tid header and up to 8192 bytes of the error body, hands the converted
 * ApiException to handleApiException, logs phase 3 and returns the converted response. A reply
 * with a nonzero code is logged as phase 4 and passed on.
 */
package com.fensaren.module_delivery.common.repository

import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.module_common.net.ApiException
import com.fensaren.module_common.net.handleApiException
import com.fensaren.module_common.request.base.BaseModel
import http.ApiResponse
import app.log.Defaults
import app.log.LogUtils
import okio.Buffer
import retrofit2.HttpException

internal suspend fun DeliveryRepository.deliveryUpdateStatusSafe(
    stackTrace: String,
    showToast: Boolean,
    status: String,
    params: Map<String, Any>
): BaseModel<Any> {
    val baseModel = try {
        if (!NetworkUtils.isConnected()) {
            LogUtils.logEvent(
                "apiError",
                mapOf("phase" to 5, "msg" to "Network disconnect", "stackTrace" to stackTrace),
                upload = true
            )
            // 1. 抛出模拟的 HttpException
            throw HttpException(ApiResponse.error<Any>(-1, null))
        }

        apiService.updateStatus(status, params)
    } catch (e: Throwable) {
        val isHttpException = e is HttpException
        var xid: String? = null
        var httpMsg: String? = null

        if (e is HttpException) {
            val response = e.response()
            xid = response?.headers()?.get("x-tid")
            val errorBody = response?.errorBody()
            if (errorBody != null) {
                // 直接读取流
                val source = errorBody.source()
                // Reads at most min(8192, contentLength) bytes in one call: for a 500-byte body
                // that is 500, and for an unknown length it is 8192.
                source.use { s ->
                    val buffer = Buffer()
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
                "phase" to 3, "exception" to e.javaClass.simpleName,
                "e.code" to if (isHttpException) (e as HttpException).code() else "",
                "code" to apiException.code,
                "msg" to apiException.message, "httpMsg" to httpMsg, "xid" to (xid ?: Defaults.DefaultXid.defaultXid()), "stackTrace" to stackTrace
            ),
            upload = true
        )
        Defaults.DefaultXid.clear()
        return apiException.toResponse<Any>()
    }

    // 2. 业务逻辑错误 (code != 0)
    if (baseModel.code != 0) {
        // Logging does not alter the reply: a nonzero code reaches the caller with its code and
        // msg intact.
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
