/*
 * Fetches checkout order detail for an order and shop through OrderRepository's order API.
 * Failures become an error BaseModel through handleApiError, and a received model with a non-zero
 * code is logged by logApiErrorModel before being returned.
 */
package com.fensaren.data.order.repository

import app.log.LogUtils
import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.data.checkout.model.CheckoutOrderDetailModel
import com.fensaren.project_common.model.BaseModel
import http.ApiResponse
import retrofit2.HttpException

suspend fun OrderRepository.checkoutOrderDetailWithErrorHandler(
    stackTrace: String,
    orderId: String,
    shopId: String
): BaseModel<CheckoutOrderDetailModel> {
    val model = try {
        // When offline, no request is sent. A phase 0 log is written, then an HttpException built
        // from ApiResponse.error(-1, null) is thrown so the catch below handles it the same way.
        if (NetworkUtils.isConnected()) {
            getOrderApi()
                .getCheckoutOrderDetail(orderId, shopId)
        } else {
            LogUtils.log(
                "apiError",
                mapOf(
                    "phase" to 0,
                    "msg" to "Network disconnect",
                    "stackTrace" to stackTrace
                ),
                immediate = true
            )
            throw HttpException(ApiResponse.error(-1, null))
        }
    } catch (e: Throwable) {
        // Returning from the catch skips logApiErrorModel, which therefore runs only for responses
        // that arrived.
        return handleApiError(e, stackTrace)
    }
    model.logApiErrorModel(stackTrace)
    return model
}
