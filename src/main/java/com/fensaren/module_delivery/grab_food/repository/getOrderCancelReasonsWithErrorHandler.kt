/*
 * Fetches order reasons via getOrderUnchangeableReasons and wraps the reply in a model with code
 * 200. Being offline is raised as an HttpException inside the try, so it takes the same catch path
 * as request failures. Each failure is converted to VeltaLiaApiException, passed to
 * VeltaLiaErrorHandler along with showToast, logged as apiError, and then returned as that
 * exception's response model.
 */
package com.fensaren.module_delivery.grab_food.repository

import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.module_delivery.grab_food.net.VeltaLiaApiException
import com.fensaren.module_delivery.grab_food.net.VeltaLiaErrorHandler
import com.fensaren.module_delivery.grab_food.request.base.VeltaLiaBaseModel
import com.fensaren.module_delivery.order_detail.model.CancelReasonsModel
import app.log.LogUtils
import app.util.FlavorUtil
import http.ApiResponse
import retrofit2.HttpException

/**
 * Calls getOrderUnchangeableReasons for orderId in FlavorUtil.getDefaultLanguage(). Never throws:
 * failures return veltaLiaException.toResponse().
 */
suspend fun getOrderCancelReasonsWithErrorHandler(
    showToast: Boolean = true,
    stackTrace: String = "",
    repository: VeltaLiaRepository,
    orderId: String,
): VeltaLiaBaseModel<CancelReasonsModel> {
    return try {
        if (NetworkUtils.isConnected()) {
            // 执行网络请求
            val response = repository.getVeltaLiaApi().getOrderUnchangeableReasons( lang = FlavorUtil.getDefaultLanguage(), orderId = orderId)
            // 返回成功响应
            VeltaLiaBaseModel(200, data = response)
        } else {
            // 无网络时触发异常
            throw HttpException( ApiResponse.error<Any>(-1, null) )
        }
    } catch (e: Throwable) {
        e.printStackTrace()
        val veltaLiaException = VeltaLiaApiException.from(e)
        VeltaLiaErrorHandler.handleError(veltaLiaException, showToast)
        // 调用 onApiError 工具分发并记录错误
        val callStack = LogUtils.buildCallStack()
        // Logs phase 6 with both stack traces: the caller-supplied stackTrace, which is empty by
        // default, and the call stack built here at the catch site.
        LogUtils.writeLog(
            "apiError",
            mapOf(
                "exception" to e.javaClass.simpleName,
                "e.code" to ( if (e is HttpException){
                    // Only an HttpException, including the one raised for no network, logs its
                    // status here; any other throwable logs an empty string.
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
