/*
 * Asks deliveryService for the unclosed order count using the caller's query parameters and
 * returns a BaseModel<OrderQuantityModel> whatever happens. It follows the same three outcomes as
 * the other repository calls here. When offline, it tracks phase 5 and then falls into the catch.
 * A thrown error is tracked as phase 3 and the converted ApiException is returned. A reply with a
 * non-zero code is tracked as phase 4 and returned unchanged.
 */
package com.fensaren.module_delivery.common.repository

import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.module_common.net.ApiException
import com.fensaren.module_common.net.handleApiException
import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.module_delivery.order_list.model.OrderQuantityModel
import http.ApiResponse
import app.log.Defaults
import app.log.LogUtils
import okio.Buffer
import retrofit2.HttpException
import kotlin.math.min

internal suspend fun DeliveryRepository.getDeliveryCountListWithErrorHandling(
    stackTrace: String, showToast: Boolean, queryParams: Map<String, Any?>
): BaseModel<OrderQuantityModel> {
    val response = try {
        if (!NetworkUtils.isConnected()) {
            LogUtils.trackEvent(
                "apiError",
                mapOf("phase" to 5, "msg" to "Network disconnect", "stackTrace" to stackTrace),
                upload = true
            )
            throw HttpException(ApiResponse.error<Any>(-1, null))
        }

        // queryParams are passed through unchanged; unlike the merchant and channel lookups, no
        // shop id is added here.
        deliveryService.getUnclosedOrderCount(queryParams = queryParams)
    } catch (throwable: Throwable) {
        val tid = if (throwable is HttpException) {
            throwable.response()?.headers()?.get("x-tid")
        } else {
            null
        }
        val httpErrorMsg = if (throwable is HttpException) {
            throwable.response()?.errorBody()?.source()?.use { source ->
                val buffer = Buffer()
                // This length only caps the read. Okio's read may return fewer bytes than
                // requested, so httpErrorMsg can be shorter than the body even under 8192 bytes.
                val contentLength = throwable.response()?.errorBody()?.contentLength() ?: 0L
                // Read at most 8 KiB of the error body; an unknown length (-1) would make read() throw
                source.read(buffer, if (contentLength < 0) 8192L else min(8192L, contentLength))
                buffer.readUtf8()
            }
        } else {
            null
        }
        val apiException = ApiException.fromThrowable(throwable)
        handleApiException(apiException, showToast)
        // The event combines the raw throwable class, its HTTP status and the code and message
        // derived by ApiException.fromThrowable, so both views of the failure are kept.
        LogUtils.trackEvent(
            "apiError",
            mapOf(
                "phase" to 3,
                "exception" to throwable.javaClass.simpleName,
                "e.code" to ((throwable as? HttpException)?.code() ?: ""),
                "code" to apiException.code,
                "msg" to apiException.message,
                "httpMsg" to httpErrorMsg,
                "xid" to (tid ?: Defaults.DefaultXid.generate()),
                "stackTrace" to stackTrace
            ),
            upload = true
        )
        Defaults.DefaultXid.clear()
        return apiException.toResponse()
    }

    if (response.code != 0) {
        LogUtils.trackEvent(
            "apiError",
            mapOf(
                "phase" to 4,
                "code" to response.code,
                "msg" to response.msg,
                "xid" to (response.xid ?: Defaults.DefaultXid.generate()),
                "stackTrace" to stackTrace
            ),
            upload = true
        )

        Defaults.DefaultXid.clear()
    }
    // On a non-zero code the caller gets the reply only after it has been tracked, and must decide
    // for itself how to treat it.
    return response
}
