/*
 * Loads the COD refund channel list for the shop id taken from ShopUtil.getShopId(shopRepository)
 * and reports problems through tracked "apiError" events instead of exceptions. A disconnected
 * device or a thrown request error ends in the catch block, which calls handleApiException with
 * showToast and returns a converted error model. A reply with a non-zero code is tracked as phase
 * 4 and passed back as it is. Code 0 passes through untouched.
 */
package com.fensaren.module_delivery.common.repository

import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.data.delivery.common.model.RefundNotAllowChannelModel
import com.fensaren.module_common.net.ApiException
import com.fensaren.module_common.net.handleApiException
import com.fensaren.module_common.request.base.BaseModel
import http.ApiResponse
import app.log.Defaults
import app.log.LogUtils
import okio.Buffer
import retrofit2.HttpException
import app.common.util.ShopUtil
import kotlin.math.min

internal suspend fun DeliveryRepository.getCODRefundAllowChannelListWithErrorHandling(
    stackTrace: String, showToast: Boolean
): BaseModel<RefundNotAllowChannelModel> {
    val response = try {
        if (!NetworkUtils.isConnected()) {
            LogUtils.trackEvent(
                "apiError",
                mapOf("phase" to 5, "msg" to "Network disconnect", "stackTrace" to stackTrace),
                upload = true
            )
            // HttpException wraps the failed response built by ApiResponse.error(-1, null), so the
            // offline path reaches the catch block like any HTTP error.
            throw HttpException(ApiResponse.error<Any>(-1, null))
        }

        deliveryService.getRefundNotAllowChannelList(shopId = ShopUtil.getShopId(shopRepository))
    } catch (throwable: Throwable) {
        val tid = if (throwable is HttpException) {
            throwable.response()?.headers()?.get("x-tid")
        } else {
            null
        }
        val httpErrorMsg = if (throwable is HttpException) {
            // With no errorBody the use block never runs and httpErrorMsg stays null; use closes
            // the source once the capped read is done.
            throwable.response()?.errorBody()?.source()?.use { source ->
                val buffer = Buffer()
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
        // Returning from inside catch means the value assigned to response is always a reply the
        // service actually returned.
        return apiException.toResponse()
    }

    // The xid from the reply body is preferred, and a generated one is used only when the body
    // carries none.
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
    return response
}
