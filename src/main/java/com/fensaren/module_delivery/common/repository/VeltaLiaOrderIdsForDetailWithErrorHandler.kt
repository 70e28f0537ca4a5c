/*
 * Loads the list of order ids used by the order detail for the current shop and VeltaLia merchant,
 * with the same error funnel as the other repository loaders. An offline check raises an
 * HttpException inside the try, so offline and real failures both pass through conversion,
 * handleApiException and an immediate "apiError" report before the converted response is returned.
 * A response with a non-zero code is reported and then returned to the caller.
 */
package com.fensaren.module_delivery.common.repository

import app.veltalia.VeltaLiaUserUtil
import app.log.DefaultXid
import app.log.LogUtils
import app.common.util.ShopUtil
import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.module_common.net.ApiException
import com.fensaren.module_common.net.handleApiException
import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.module_delivery.order_detail.model.OrderIdListModel
import http.ApiResponse
import kotlin.math.min
import okio.Buffer
import retrofit2.HttpException

/**
 * Loads the VeltaLia order ids for the order detail; failures are reported and turned into an error response.
 */
suspend fun DeliveryRepository.getVeltaLiaOrderIdsForDetailWithErrorHandler(
    stackTrace: String,
    showToast: Boolean,
): BaseModel<OrderIdListModel> {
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
        // Both ids are looked up when the request is made and inside the try, so a failure from
        // ShopUtil.getShopId2 or VeltaLiaUserUtil.loadMerchantId is caught and reported like a
        // failed request.
        deliveryApi.getOrderUpdateIdList(
            ShopUtil.getShopId2(shopRepository),
            VeltaLiaUserUtil.loadMerchantId(),
        )
    } catch (e: Throwable) {
        var xid: String? = null
        var httpMsg: String? = null
        if (e is HttpException) {
            xid = e.response()?.headers()?.get("x-tid")
            // The x-tid header read above takes precedence over DefaultXid.xid in the report, and
            // the body excerpt is capped at 8192 bytes, so a large error page is cut off.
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
        // e.code() is reported only for HttpException, including the synthetic one thrown when
        // offline; other throwables report an empty string there.
        val apiException = ApiException.from(e)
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
        DefaultXid.reset()

        // The converted error response keeps the BaseModel<OrderIdListModel> return type, so
        // callers handle failures by reading the model's code and do not need to catch anything.
        return apiException.toResponse()
    }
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
        // The reset follows the report for the same reason as in the catch: the report may still
        // need the current DefaultXid.xid.
        DefaultXid.reset()
    }
    return model
}
