/*
 * Fetches scheduled orders as a raw String payload wrapped in VeltaLiaBaseModel, and turns
 * failures into a model instead of throwing them. Because the offline branch throws inside the
 * try, it goes through the same catch as a failed call, so callers see one failure path.
 */
package com.fensaren.module_delivery.grab_food.repository

import app.log.LogUtils
import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.module_delivery.grab_food.net.VeltaLiaApiException
import com.fensaren.module_delivery.grab_food.net.VeltaLiaErrorHandler
import com.fensaren.module_delivery.grab_food.request.base.VeltaLiaBaseModel
import http.ApiResponse
import retrofit2.HttpException

suspend fun VeltaLiaRepository.upcomingOrderListOrError(
    showToast: Boolean, stackTrace: String
): VeltaLiaBaseModel<String> = try {
    if (NetworkUtils.isConnected()) {
        // The explicit String type argument matches the model to the declared return type.
        VeltaLiaBaseModel<String>(
            code = 200,
            data = api.getScheduledOrders()
        )
    } else {
        // No network: fail as an HTTP error with code -1
        throw HttpException(ApiResponse.error<Any>(-1, null))
    }
} catch (e: Throwable) {
    e.printStackTrace()
    VeltaLiaApiException.from(e).apply {
        VeltaLiaErrorHandler.handleError(e = this, showToast = showToast)
        LogUtils.logEvent(
            tag = "apiError", map = mapOf(
                "exception" to e.javaClass.simpleName,
                "e.code" to if (e is HttpException) e.code() else "",
                "code" to code,
                "msg" to message,
                "phase" to 6,
                "stackTrace1" to stackTrace,
                "stackTrace2" to LogUtils.currentStackTrace()
            ), ignoreEncrypt = true
        )
    }.toResponse()
}
