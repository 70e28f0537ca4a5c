/*
 * Calls markOrders with paramMap and wraps the returned Retrofit Response in a VeltaLiaBaseModel
 * with code 200. That happens whenever the call does not throw, whatever HTTP status the Response
 * holds. A disconnect throws an HttpException built from ApiResponse.error, so it takes the catch
 * path like any other failure. The catch converts the Throwable to a VeltaLiaApiException, passes
 * it to VeltaLiaErrorHandler with showToast, logs phase 6 and returns toResponse.
 */
package com.fensaren.module_delivery.grab_food.repository

import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.module_delivery.grab_food.net.VeltaLiaApiException
import com.fensaren.module_delivery.grab_food.net.VeltaLiaErrorHandler
import com.fensaren.module_delivery.grab_food.request.base.VeltaLiaBaseModel
import app.log.LogUtils
import http.ApiResponse
import retrofit2.HttpException
import retrofit2.Response

suspend fun setOrderPrepareToReadyErrorHandler(
    showToast: Boolean,
    stackTrace: String,
    repository: VeltaLiaRepository,
    paramMap: Map<String?, Any?>,
): VeltaLiaBaseModel<Response<Unit>?> {
    return try {
        if (!NetworkUtils.isConnected()) {
            // No separate disconnect entry is written here; the phase 6 entry in the catch records
            // it.
            throw HttpException(
                ApiResponse.error<Any>(
                    -1,
                    null
                )
            )
        }
        val resultModel = repository.getVeltaLiaApi.markOrders(paramMap)
        // The code 200 is set here and not read from the Response.
        VeltaLiaBaseModel(
            code = 200,
            data = resultModel,
        )
    } catch (e: Throwable) {
        e.printStackTrace()
        val exception = VeltaLiaApiException.from(e)
        VeltaLiaErrorHandler.handleError(exception, showToast)
        // stackTrace1 is the trace supplied by the caller; stackTrace2 is the call stack captured
        // here inside the catch.
        LogUtils.writeLog(
            "apiError", mapOf(
                "exception" to e.javaClass.simpleName,
                "e.code" to ((e as? HttpException)?.code() ?: ""),
                "code" to exception.code,
                "msg" to exception.message,
                "phase" to 6,
                "stackTrace1" to stackTrace,
                "stackTrace2" to LogUtils.buildCallStack(),
            ),
            upload = true,
        )
        exception.toResponse<Response<Unit>>()
    }
}
