/*
 * Fetches the refund channel list for the current shop and always hands back a BaseModel instead
 * of throwing. Offline devices and request failures are logged under "apiError" and then converted
 * to an error response through ApiException. Responses that arrive with a non-zero code are logged
 * and returned to the caller unchanged.
 */
package com.fensaren.module_delivery.common.repository

import app.common.util.ShopUtil
import app.log.DefaultXid
import app.log.LogUtils
import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.data.delivery.common.model.RefundAllowChannelModel
import com.fensaren.module_common.net.ApiException
import com.fensaren.module_common.net.handleApiException
import com.fensaren.module_common.request.base.BaseModel
import http.ApiResponse
import okio.Buffer
import retrofit2.HttpException

internal suspend fun DeliveryRepository.getRefundAllowChannelListApiError(
    stackTrace: String,
    showToast: Boolean,
): BaseModel<RefundAllowChannelModel> {
    val response: BaseModel<RefundAllowChannelModel> = try {
        if (!NetworkUtils.isConnected()) {
            LogUtils.writeLog(
                "apiError",
                mapOf(
                    "phase" to 5,
                    "msg" to "Network disconnect",
                    "stackTrace" to stackTrace,
                ),
                firebase = true,
            )
            // Throwing here sends the offline case into the catch block below, so it produces the
            // same error response and phase 3 log as a failed request, after this phase 5 entry.
            throw HttpException(ApiResponse.error<Any>(-1, null))
        }
        // The shop id is looked up inside the try, so if getShopId2 throws, that also becomes an
        // error response instead of escaping.
        val shopId = ShopUtil.getShopId2(shopRepository)
        deliveryApi.getRefundAllowChannelList(shopId)
    } catch (e: Throwable) {
        val tid: String?
        val httpMsg: String?
        if (e is HttpException) {
            tid = e.response()?.headers()?.get("x-tid")
            val errorBody = e.response()?.errorBody()
            // Read at most 8 KB of the error body for the log
            httpMsg = errorBody?.source()?.use { source ->
                Buffer().let {
                    val contentLength = errorBody.contentLength()
                    // contentLength() is -1 when the length is unknown
                    val readSize = if (contentLength < 0) 8 * 1024L else minOf(8 * 1024L, contentLength)
                    source.read(it, readSize)
                    it.readUtf8()
                }
            }
        } else {
            tid = null
            httpMsg = null
        }
        val error = ApiException.fromThrowable(e)
        handleApiException(error, showToast)
        LogUtils.writeLog(
            "apiError",
            mapOf(
                "phase" to 3,
                "exception" to e::class.java.simpleName,
                "e.code" to if (e is HttpException) e.code() else "",
                "code" to error.code,
                "msg" to error.message,
                "httpMsg" to httpMsg,
                "xid" to (tid ?: DefaultXid.generate()),
                "stackTrace" to stackTrace,
            ),
            firebase = true,
        )
        DefaultXid.clear()
        // The early return skips the code check below, so a phase 4 entry is written only for
        // responses that actually arrived.
        return error.toResponse()
    }
    // A code of 0 counts as success; any other code is logged but left for the caller to handle.
    if (response.code != 0) {
        LogUtils.writeLog(
            "apiError",
            mapOf(
                "phase" to 4,
                "code" to response.code,
                "msg" to response.msg,
                "xid" to (response.xid ?: DefaultXid.generate()),
                "stackTrace" to stackTrace,
            ),
            firebase = true,
        )
        DefaultXid.clear()
    }
    return response
}
