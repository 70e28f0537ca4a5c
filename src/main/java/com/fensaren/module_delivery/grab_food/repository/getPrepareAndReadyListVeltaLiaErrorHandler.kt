/*
 * Fetches one page of the prepare-and-ready list and returns it as a code-200 VeltaLiaBaseModel.
 * The offline check throws into the same catch as request failures, so every error follows one
 * path. That path prints the stack, converts it with VeltaLiaApiException, hands it to
 * VeltaLiaErrorHandler and uploads a phase 6 apiError entry. The converted response is the value
 * of the try/catch expression.
 */
package com.fensaren.module_delivery.grab_food.repository

import app.log.LogUtils
import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.module_delivery.grab_food.net.VeltaLiaApiException
import com.fensaren.module_delivery.grab_food.net.VeltaLiaErrorHandler
import com.fensaren.module_delivery.grab_food.request.base.VeltaLiaBaseModel
import http.ApiResponse
import retrofit2.HttpException

/**
 * Wraps one page of getPrepareAndReadyList in a VeltaLiaBaseModel with code 200. Failures are
 * handled, logged as phase 6 with both stacks, and returned rather than thrown.
 */
private suspend inline fun VeltaLiaRepository.getPrepareAndReadyListVeltaLiaErrorHandler(
    showToast: Boolean,
    stackTrace: String,
    pageIndex: Int,
    pageSize: Int
) : VeltaLiaBaseModel<String?> {
    return try {
        if(!NetworkUtils.isConnected()){
            // Throwing here instead of returning early lets the offline case share the conversion,
            // handler and logging below.
            throw HttpException(ApiResponse.error<Any>(-1, null))
        }
        // pageIndex and pageSize are passed through by name without any range check, and the
        // result is marked 200 without inspecting it.
        VeltaLiaBaseModel(200, data = veltaLiaApi.getPrepareAndReadyList(pageIndex = pageIndex, pageSize = pageSize))
    } catch (throwable: Throwable) {
        throwable.printStackTrace()
        val apiException = VeltaLiaApiException.fromThrowable(throwable)
        VeltaLiaErrorHandler.handleError(apiException, showToast)
        // The entry records the caller's stack as stackTrace1 and a stack built at this inlined
        // call site as stackTrace2.
        LogUtils.log(
            "apiError",
            mapOf(
                "exception" to throwable.javaClass.simpleName,
                "e.code" to if (throwable is HttpException) throwable.code() else "",
                "code" to apiException.code,
                "msg" to apiException.message,
                "phase" to 6,
                "stackTrace1" to stackTrace,
                "stackTrace2" to LogUtils.buildCallStack()
            ),
            upload = true
        )
        apiException.toResponse()
    }
}
