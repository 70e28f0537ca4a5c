package com.fensaren.module_delivery.grab_food.repository

import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.module_delivery.grab_food.net.VeltaLiaApiException
import com.fensaren.module_delivery.grab_food.net.VeltaLiaErrorHandler
import com.fensaren.module_delivery.grab_food.request.base.VeltaLiaBaseModel
import app.date.RequestUtils
import app.log.LogUtils
import http.ApiResponse
import retrofit2.HttpException

/*
 * Loads one page of the history order list.
 * Missing network and API errors are logged and turned into an error response.
 */

suspend fun getHistoryOrderListWithErrorHandler(
    showToast: Boolean = true,
    stackTrace: String = "",
    repository: VeltaLiaRepository,
    pageIndex: Int,
    pageSize: Int,
): VeltaLiaBaseModel<String> {
    // Never throws; any failure comes back as veltaLiaException.toResponse() instead of the 200
    // model. The date sent is always the one from RequestUtils.formatYesterday().
    return try {
        // When g() is false, an HttpException is thrown on purpose so that case reaches the same
        // catch block as API errors.
        if (NetworkUtils.isConnected()) {
            // Get order list data
            val response = repository.getVeltaLiaApi()
                .getDailyReports(
                    pageIndex = pageIndex,
                    pageSize = pageSize,
                    date = RequestUtils.formatYesterday()
                )
            // Return success response
            VeltaLiaBaseModel(200, data = response)
        } else {
            // 无网络时触发异常
            throw HttpException( ApiResponse.error<Any>(-1, null) )
        }
    } catch (e: Throwable) {
        e.printStackTrace()
        // Every Throwable is mapped once here; its code and message are reused for the log and the
        // returned response.
        val veltaLiaException = VeltaLiaApiException.from(e)
        VeltaLiaErrorHandler.handleError(veltaLiaException, showToast)
        // 调用 onApiError 工具分发并记录错误
        val callStack = LogUtils.buildCallStack()
        LogUtils.writeLog(
            "apiError",
            mapOf(
                "exception" to e.javaClass.simpleName,
                "e.code" to ( if (e is HttpException){
                    // Only an HttpException has an HTTP status; other errors log an empty string.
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
