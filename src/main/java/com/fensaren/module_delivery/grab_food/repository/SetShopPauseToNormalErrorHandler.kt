/*
 * Calls getMerchantPauseStatus with paramMap and wraps its result as Any? in a VeltaLiaBaseModel
 * with code 200 when the call does not throw. A missing connection throws an HttpException built
 * from ApiResponse.error, so it is handled like a failed call. The catch turns the Throwable into
 * a VeltaLiaApiException, passes it to VeltaLiaErrorHandler with showToast, writes a phase 6 log
 * with both stack traces and returns toResponse.
 */
package com.fensaren.module_delivery.grab_food.repository

import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.module_delivery.grab_food.net.VeltaLiaApiException
import com.fensaren.module_delivery.grab_food.net.VeltaLiaErrorHandler
import com.fensaren.module_delivery.grab_food.request.base.VeltaLiaBaseModel
import app.log.LogUtils
import http.ApiResponse
import retrofit2.HttpException

suspend fun setShopPauseToNormalErrorHandler(
    showToast: Boolean,
    stackTrace: String,
    repository: VeltaLiaRepository,
    paramMap: Map<String?, Any?>,
): VeltaLiaBaseModel<Any?> {
    return try {
        if (!NetworkUtils.isConnected()) {
            // The disconnect gets no entry of its own; it is recorded only by the catch log.
            throw HttpException(ApiResponse.error<Any>(-1, null))
        }

        val resultModel = repository.getVeltaLiaApi.getMerchantPauseStatus(paramMap)

        // The code 200 is set here, not taken from the reply.
        VeltaLiaBaseModel(
            code = 200,
            data = resultModel,
        )
    } catch (e: Throwable) {
        e.printStackTrace()
        val exception = VeltaLiaApiException.from(e)
        VeltaLiaErrorHandler.handleError(exception, showToast)
        // The e.code field is empty for anything other than HttpException. The phase 6 value
        // matches the other two handlers.
        LogUtils.writeLog(
            "apiError",
            mapOf(
                "exception" to e.javaClass.simpleName,
                "e.code" to ((e as? HttpException)?.code() ?: ""),
                "code" to exception.code,
                "msg" to exception.message,
                "phase" to 6,
                "stackTrace1" to stackTrace,
                "stackTrace2" to LogUtils.buildCallStack()
            ),
            upload = true,
        )
        // The type argument is inferred from the declared VeltaLiaBaseModel<Any?> return type.
        exception.toResponse()
    }
}
