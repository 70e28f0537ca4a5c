/*
 * Fetches the delivery platform status for the country code from FlavorUtil.resolveCountryCode(),
 * using the same failure handling as the order-detail loader. Being offline, any throwable from
 * the call, and a completed response with a non-zero code each lead to an immediate "apiError"
 * report. In the first two cases the function returns the converted error response, and in the
 * third it returns the model itself.
 */
package com.fensaren.module_delivery.common.repository

import app.log.DefaultXid
import app.log.LogUtils
import app.util.FlavorUtil
import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.data.delivery.common.model.DeliveryPlatformStatusModel
import com.fensaren.module_common.net.ApiException
import com.fensaren.module_common.net.handleApiException
import com.fensaren.module_common.request.base.BaseModel
import http.ApiResponse
import kotlin.math.min
import okio.Buffer
import retrofit2.HttpException

/**
 * Loads the delivery platform status; failures are reported and turned into an error response.
 */
suspend fun DeliveryRepository.getDeliveryPlatformStatusWithErrorHandler(
    stackTrace: String,
    showToast: Boolean,
): BaseModel<DeliveryPlatformStatusModel> {
    val model = try {
        if (!NetworkUtils.isConnected()) {
            LogUtils.report(
                "apiError", mapOf(
                    "phase" to 5,
                    "msg" to "Network disconnect",
                    "stackTrace" to stackTrace
                ), immediate = true
            )
            throw HttpException(ApiResponse.error<Any>(-1, null))
        }
        // The country code is resolved inside the try, so an exception while resolving it is
        // caught and reported like a failed request.
        deliveryApi.getPlatformServiceStatus(FlavorUtil.resolveCountryCode())
    } catch (e: Throwable) {
        var xid: String? = null
        var httpMsg: String? = null
        if (e is HttpException) {
            xid = e.response()?.headers()?.get("x-tid")
            // When contentLength() is unavailable, the elvis turns it into 0, so zero bytes are
            // read and httpMsg becomes an empty string rather than the body.
            httpMsg = e.response()?.errorBody()?.source()?.use { source ->
                Buffer().let { buffer ->
                    val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
                    // A negative length means the size is unknown; read at most 8192 bytes then
                    source.read(
                        buffer, if (contentLength < 0L) 8192L else min(8192L, contentLength)
                    )
                    buffer.readUtf8()
                }
            }
        }
        val apiException = ApiException.from(e)
        // Receives the caller's showToast flag. It runs before the report, so its effects happen
        // even if reporting fails.
        handleApiException(apiException, showToast)
        LogUtils.report(
            "apiError", mapOf(
                "phase" to 3,
                "exception" to e.javaClass.simpleName,
                "e.code" to if (e is HttpException) e.code() else "",
                "code" to apiException.code,
                "msg" to apiException.message,
                "httpMsg" to httpMsg,
                "xid" to (xid ?: DefaultXid.xid),
                "stackTrace" to stackTrace
            ), immediate = true
        )
        // The xid is cleared only after both report paths have read it, so the next request does
        // not reuse this one's fallback id.
        DefaultXid.reset()

        return apiException.toResponse()
    }
    // Zero is the only code treated as success; any other value is logged with the model's own xid
    // when it has one.
    if (model.code != 0) {
        LogUtils.report(
            "apiError", mapOf(
                "phase" to 4,
                "code" to model.code,
                "msg" to model.msg,
                "xid" to (model.xid ?: DefaultXid.xid),
                "stackTrace" to stackTrace
            ), immediate = true
        )
        DefaultXid.reset()
    }
    return model
}
