/*
 * Calls the logout endpoint and reports the outcome as a VeltaLiaBaseModel rather than letting the
 * call's exception escape. A success is wrapped with code 200. Otherwise the caught throwable is
 * converted to VeltaLiaApiException, handed to VeltaLiaErrorHandler with the caller's showToast
 * flag, logged, and converted with toResponse.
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

suspend fun VeltaLiaRepository.logoutOrError(showToast: Boolean, stackTrace: String): VeltaLiaBaseModel<LoginModel> = try {
    if (NetworkUtils.isConnected()) {
        VeltaLiaBaseModel(
            code = 200,
            data = api.logout()
        )
    } else {
        // No network: fail as an HTTP error with code -1
        throw HttpException(ApiResponse.error<Any>(-1, null))
    }
} catch (e: Throwable) {
    e.printStackTrace()
    // apply returns the converted exception itself, so toResponse runs only after handling and
    // logging. Inside the block, code and message belong to that exception, while e is still the
    // original throwable.
    VeltaLiaApiException.from(e).apply {
        VeltaLiaErrorHandler.handleError(e = this, showToast = showToast)

        // "phase" is fixed at 6 in all four calls. "exception" names the original throwable's
        // class, not VeltaLiaApiException.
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
