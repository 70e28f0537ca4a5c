/*
 * Fetches the shop open status and returns it as a VeltaLiaBaseModel, in the same shape as the
 * other OrError calls: a connectivity check, code 200 on success, and a single catch that handles,
 * logs and converts any failure.
 */
package com.fensaren.module_delivery.grab_food.repository

import app.log.LogUtils
import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.module_delivery.grab_food.net.VeltaLiaApiException
import com.fensaren.module_delivery.grab_food.net.VeltaLiaErrorHandler
import com.fensaren.module_delivery.grab_food.request.base.VeltaLiaBaseModel
import com.fensaren.module_delivery.stores_status.model.ShopStatusModel
import http.ApiResponse
import retrofit2.HttpException

suspend fun VeltaLiaRepository.shopOpenStatusOrError(showToast: Boolean, stackTrace: String): VeltaLiaBaseModel<ShopStatusModel> = try {
    if (NetworkUtils.isConnected()) {
        VeltaLiaBaseModel(
            code = 200,
            data = api.getOpenStatus()
        )
    } else {
        // No network: fail as an HTTP error with code -1
        throw HttpException(ApiResponse.error<Any>(-1, null))
    }
} catch (e: Throwable) {
    e.printStackTrace()
    VeltaLiaApiException.from(e).apply {
        VeltaLiaErrorHandler.handleError(e = this, showToast = showToast)

        // stackTrace1 is the trace the caller passed in and stackTrace2 is the one captured here.
        // "e.code" holds the HTTP status only for an HttpException, including the offline one, and
        // an empty string otherwise.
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
