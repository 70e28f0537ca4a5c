/*
 * Sends an open-price update with the given params through the order API. Failures become an error
 * BaseModel through handleApiError, and a received model is checked by logApiErrorModel.
 */
package com.fensaren.data.order.repository

import app.log.LogUtils
import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.project_common.model.BaseModel
import http.ApiResponse
import retrofit2.HttpException

suspend fun OrderRepository.updateOpenPriceWithErrorHandler(
    stackTrace: String,
    params: Map<String, @JvmSuppressWildcards Any?>
): BaseModel<Any?> {
    val model = try {
        // Offline calls log phase 0 and throw an HttpException, so they reach handleApiError below
        // like any other failure.
        if (NetworkUtils.isConnected()) {
            getOrderApi()
                .updateOpenPrice(params)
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
        // The early return means only successfully received models reach logApiErrorModel.
        return handleApiError(e, stackTrace)
    }
    model.logApiErrorModel(stackTrace)
    return model
}
