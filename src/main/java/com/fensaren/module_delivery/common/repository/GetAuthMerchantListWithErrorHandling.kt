/*
 * Fetches the shop's authorized merchant list through deliveryService and always hands back a
 * BaseModel, so failures never escape as exceptions. A missing network connection is tracked as
 * phase 5 and then thrown as an HttpException. That exception falls into the same catch block as
 * real request errors. The catch block tracks phase 3, runs handleApiException with showToast and
 * returns apiException.toResponse(). A reply that arrives with a non-zero code is tracked as phase
 * 4 but still returned unchanged, so callers must check code themselves.
 */
package com.fensaren.module_delivery.common.repository

import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.export_delivery.model.AuthMerchantListModel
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

internal suspend fun DeliveryRepository.getAuthMerchantListWithErrorHandling(
    stackTrace: String, showToast: Boolean
): BaseModel<AuthMerchantListModel> {
    val authResponse = try {
        if (!NetworkUtils.isConnected()) {
            LogUtils.trackEvent(
                "apiError",
                mapOf("phase" to 5, "msg" to "Network disconnect", "stackTrace" to stackTrace),
                upload = true
            )
            // This is thrown inside the try on purpose: the catch below handles it too, so an
            // offline call records a phase 5 event followed by a phase 3 event.
            throw HttpException(ApiResponse.error<Any>(-1, null))
        }

        val response = deliveryService.getAuthMerchantList(shopId = ShopUtil.getShopId(shopRepository))
        // Keep only merchants that have a platform set
        val merchantList = response.data?.merchantList?.filter { it.platform.isNotEmpty() }
            ?: listOf()
        // The filtered list is written back into the response. When data is null the safe call
        // skips this, and a null merchantList becomes an empty list, so any non-null data leaves
        // here with a non-null list.
        response.data?.merchantList = merchantList
        response
    } catch (throwable: Throwable) {
        // The x-tid response header, when present, becomes the event's xid; otherwise the event
        // uses Defaults.DefaultXid.generate().
        val tid = if (throwable is HttpException) {
            throwable.response()?.headers()?.get("x-tid")
        } else {
            null
        }
        val httpErrorMsg = if (throwable is HttpException) {
            throwable.response()?.errorBody()?.source()?.use { source ->
                val buffer = Buffer()
                // Example: a 20000-byte body reads 8192 bytes, and a 300-byte body reads 300.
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
        // The xid is cleared after each tracked failure, both here and on the phase 4 path below.
        Defaults.DefaultXid.clear()
        return apiException.toResponse()
    }

    // Only code 0 counts as success; any other code is tracked but not converted into an error.
    if (authResponse.code != 0) {
        LogUtils.trackEvent(
            "apiError",
            mapOf(
                "phase" to 4,
                "code" to authResponse.code,
                "msg" to authResponse.msg,
                "xid" to (authResponse.xid ?: Defaults.DefaultXid.generate()),
                "stackTrace" to stackTrace
            ),
            upload = true
        )

        Defaults.DefaultXid.clear()
    }
    return authResponse
}
