/*
 * Fetches one order's detail and wraps it as a successful VeltaLiaBaseModel. Any failure in the
 * try, including the offline check, is converted with VeltaLiaApiException.fromThrowable and shown
 * through VeltaLiaErrorHandler with showToast. It is then uploaded with both the caller's stack
 * and a freshly built one. Unlike the ApiException handler, it does not check a code after success
 * and does not read or reset DefaultXid.
 */
package com.fensaren.module_delivery.grab_food.repository

import app.log.LogUtils
import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.module_delivery.common.model.OrderIdModel
import com.fensaren.module_delivery.grab_food.net.VeltaLiaApiException
import com.fensaren.module_delivery.grab_food.net.VeltaLiaErrorHandler
import com.fensaren.module_delivery.grab_food.request.base.VeltaLiaBaseModel
import http.ApiResponse
import retrofit2.HttpException

/**
 * Wraps getOrderDetail in a VeltaLiaBaseModel with code 200. Any throwable, including going
 * offline, is handled, logged as phase 6, and returned as a response.
 */
private suspend inline fun VeltaLiaRepository.getOrderDetailAndPushVeltaLiaErrorHandler(
    showToast: Boolean,
    stackTrace: String,
    orderIdModel: OrderIdModel
) : VeltaLiaBaseModel<String?> {
    return try {
        if(!NetworkUtils.isConnected()){
            // Being offline is raised as an HttpException so the catch below handles it like any
            // other failure, and no separate offline entry is logged.
            throw HttpException(ApiResponse.error<Any>(-1, null))
        }
        // The 200 is set here, so any value returned by getOrderDetail counts as success without
        // its content being inspected.
        VeltaLiaBaseModel(200, data = veltaLiaApi.getOrderDetail(orderIdModel.orderId))
    } catch (throwable: Throwable) {
        throwable.printStackTrace()
        val apiException = VeltaLiaApiException.fromThrowable(throwable)
        VeltaLiaErrorHandler.handleError(apiException, showToast)
        // Because the function is inline, buildCallStack runs in the caller's code, so stackTrace2
        // shows the call site next to the caller-supplied stackTrace1.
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
