/*
 * Calls the login endpoint with the given field map and returns a VeltaLiaBaseModel rather than
 * letting the call's exception escape. A success is wrapped with code 200. Any throwable,
 * including the offline one thrown inside the try, is converted to VeltaLiaApiException, passed to
 * VeltaLiaErrorHandler, logged as an apiError event and turned into the returned model by
 * toResponse.
 */
package com.fensaren.module_delivery.grab_food.repository

import app.log.LogUtils
import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.module_delivery.grab_food.net.VeltaLiaApiException
import com.fensaren.module_delivery.grab_food.net.VeltaLiaErrorHandler
import com.fensaren.module_delivery.grab_food.request.base.VeltaLiaBaseModel
import com.fensaren.module_delivery.login.model.LoginModel
import http.ApiResponse
import retrofit2.HttpException

suspend fun VeltaLiaRepository.loginOrError(showToast: Boolean,stackTrace: String,map: Map<String, @JvmSuppressWildcards Any>): VeltaLiaBaseModel<LoginModel> = try {


    if (NetworkUtils.isConnected()) {
        VeltaLiaBaseModel(
            code = 200,
            data = api.login(map)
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
