/*
 * Wraps a suspend API call so that a failure comes back as a BaseModel instead of a thrown error,
 * with coroutine cancellation as the exception. Every failure, including the offline check that
 * runs first, is mapped by ApiException.fromThrowable, handled by handleApiException, and logged
 * with its trace id and up to 8192 bytes of the error body. Responses that arrive normally but
 * carry a non-zero code are logged separately.
 */
package com.fensaren.module_common.net

import app.log.DefaultXid
import app.log.LogUtils
import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.module_common.request.base.BaseModel
import http.ApiResponse
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import okio.Buffer
import retrofit2.HttpException

suspend fun CoroutineScope.apiErrorHandlerCall(
    stackTrace: String,
    call: suspend CoroutineScope.() -> BaseModel<Any>,
    showToast: Boolean,
): BaseModel<Any> {
    return try {
        if (!NetworkUtils.isConnected()) {
            LogUtils.writeLog(
                "apiError",
                mapOf("phase" to 5, "msg" to "Network disconnect", "stackTrace" to stackTrace),
                isWarn = true,
            )
            // Thrown so that the offline case takes the same HttpException path in the catch below
            // as a failed response.
            throw HttpException(ApiResponse.error<Any>(-1, null))
        }
        call()
    } catch (e: Throwable) {
        // Cancellation is rethrown so the coroutine still stops instead of receiving an error
        // model.
        if (e is CancellationException) throw e
        val (xid, httpMsg) = if (e is HttpException) {
            val tid = e.response()?.headers()?.get("x-tid")
            var body: String? = null
            e.response()?.errorBody()?.source()?.use { source ->
                // 读取错误响应体，最多 8192 字节；长度未知时按上限读取
                val buffer = Buffer()
                val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
                // An unknown length (-1) reads up to 8192 bytes; a 20000-byte body reads 8192 and
                // a 300-byte body reads 300. A single read may return fewer bytes than asked.
                source.read(buffer, if (contentLength < 0) 8192L else minOf(8192L, contentLength))
                body = buffer.readUtf8()
            }
            Pair(tid, body)
        } else {
            Pair(null, null)
        }
        val e1 = ApiException.fromThrowable(e)
        handleApiException(e1, showToast)
        LogUtils.writeLog(
            "apiError",
            mapOf(
                "phase" to 3,
                "exception" to e::class.java.simpleName,
                "e.code" to (if (e is HttpException) e.code() else ""),
                "code" to e1.code,
                "msg" to e1.message,
                "httpMsg" to httpMsg,
                "xid" to (xid ?: DefaultXid.get()),
                "stackTrace" to stackTrace,
            ),
            isWarn = true,
        )
        DefaultXid.reset()
        // This return leaves the function directly, so the also block below never runs for errors
        // and phase 4 only covers responses that call() returned.
        return e1.toResponse()
    }.also {
        if (it.code != 0) { // 汇报错误 - 非成功响应码
            LogUtils.writeLog(
                "apiError",
                mapOf(
                    "phase" to 4,
                    "code" to it.code,
                    "msg" to it.msg,
                    "xid" to (it.xid ?: DefaultXid.get()),
                    "stackTrace" to stackTrace,
                ),
                isWarn = true,
            )
            DefaultXid.reset()
        }
    }
}
