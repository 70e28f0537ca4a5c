/*
 * Wraps a suspending request so that it returns a VeltaLiaBaseModel rather than throwing. On
 * success the model carries code 200 and the call's result. On failure the error is mapped by
 * VeltaLiaApiException, passed to handleError and logged, then returned as an error model.
 */
package com.fensaren.module_delivery.grab_food.net

import app.log.LogUtils
import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.module_delivery.grab_food.request.base.VeltaLiaBaseModel
import http.ApiResponse
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import retrofit2.HttpException

/**
 * 执行接口请求；出现异常时转换为 VeltaLiaApiException，处理并记录日志后返回错误响应
 */
suspend fun <T> veltaLiaApiErrorHandler(showToast: Boolean = true, stackTrace: String = LogUtils.buildCallStack(), call: suspend CoroutineScope.() -> T): VeltaLiaBaseModel<T> = coroutineScope {
    try {
        // With no connection the call is skipped, and a synthetic HttpException takes the same
        // mapping and toast path as a real HTTP failure.
        if (!NetworkUtils.isConnected()) {
            // 无网络时按 HTTP 错误处理
            throw HttpException(ApiResponse.error<Any>(-1, null))
        }
        VeltaLiaBaseModel(VeltaLiaApiException.response_success_code, data = call())
    } catch (e: Throwable) {
        // Cancellation is rethrown so the caller's coroutine still cancels.
        if (e is CancellationException) throw e
        e.printStackTrace()
        val exception = VeltaLiaApiException.fromThrowable(e)
        handleError(exception, showToast)
        LogUtils.writeLog(
            "apiError", mapOf(
                "exception" to e.javaClass.simpleName,
                "e.code" to if (e is HttpException) e.code() else "",
                "code" to exception.code,
                "msg" to exception.message,
                "phase" to 6,
                "stackTrace1" to stackTrace,
                "stackTrace2" to LogUtils.buildCallStack()
            ),
            force = true
        )
        exception.toResponse()
    }
}
