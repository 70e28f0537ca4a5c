package com.fensaren.module_delivery.grab_food.repository

import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.module_delivery.grab_food.net.VeltaLiaApiException
import com.fensaren.module_delivery.grab_food.net.VeltaLiaErrorHandler
import com.fensaren.module_delivery.grab_food.request.base.VeltaLiaBaseModel
import app.log.LogUtils
import http.ApiResponse
import retrofit2.Response
import retrofit2.HttpException

/*
 * Cancels an upcoming order.
 * Missing network and API errors are logged and turned into an error response.
 */

suspend fun cancelUpcomingOrderWithErrorHandler(
    showToast: Boolean = true,
    stackTrace: String = "",
    repository: VeltaLiaRepository,
    orderId: String,
    paramMap: Map<String, Any?>
): VeltaLiaBaseModel<Response<Unit>> {
    // Never throws; any failure comes back as veltaLiaException.toResponse() instead of the 200
    // model.
    return try {
        // When g() is false, an HttpException is thrown on purpose so that case goes through the
        // same catch path as request failures.
        if (NetworkUtils.isConnected()) {
            // Execute network request
            val response = repository.getVeltaLiaApi()
                .cancelOrder(orderId, paramMap)
            // Return success response
            VeltaLiaBaseModel(200, data = response)
        } else {
            // 无网络时触发异常
            throw HttpException( ApiResponse.error<Any>(-1, null) )
        }
    } catch (e: Throwable) {
        e.printStackTrace()
        // Every Throwable, including the one thrown just above, is mapped once here; its code and
        // message feed the log and the returned response.
        val veltaLiaException = VeltaLiaApiException.from(e)
        VeltaLiaErrorHandler.handleError(veltaLiaException, showToast)
        // 调用 onApiError 工具分发并记录错误
        val callStack = LogUtils.buildCallStack()
        LogUtils.writeLog(
            "apiError",
            mapOf(
                "exception" to e.javaClass.simpleName,
                "e.code" to ( if (e is HttpException){
                                    // Only an HttpException has an HTTP status, so other errors
                                    // log an empty string under e.code.
                                    e.code()
                                } else  "" ),
                "code" to veltaLiaException.code,
                "msg" to veltaLiaException.message,
                "phase" to 6,
                "stackTrace1" to stackTrace,
                "stackTrace2" to callStack
            ),
            force = true
        )

        // 返回异常响应
        veltaLiaException.toResponse()
    }
}
