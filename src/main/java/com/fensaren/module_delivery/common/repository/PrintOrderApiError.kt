/*
 * Sends a print request with the caller's params map passed through unchanged, and always returns
 * a BaseModel rather than throwing. Offline devices and thrown errors become error responses
 * through ApiException. Non-zero response codes are logged under "apiError" and still returned.
 */
package com.fensaren.module_delivery.common.repository

import app.log.DefaultXid
import app.log.LogUtils
import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.module_common.net.ApiException
import com.fensaren.module_common.net.handleApiException
import com.fensaren.module_common.request.base.BaseModel
import http.ApiResponse
import okio.Buffer
import retrofit2.HttpException

internal suspend fun DeliveryRepository.printOrderApiError(
    stackTrace: String,
    showToast: Boolean,
    params: Map<String, Any>,
): BaseModel<Any> {
    val response: BaseModel<Any> = try {
        if (!NetworkUtils.isConnected()) {
            LogUtils.writeLog(
                "apiError",
                mapOf(
                    "phase" to 5,
                    "msg" to "Network disconnect",
                    "stackTrace" to stackTrace,
                ),
                firebase = true,
            )
            // The thrown exception is caught just below, so going offline leaves both a phase 5
            // and a phase 3 log entry and ends in the normal error response.
            throw HttpException(ApiResponse.error<Any>(-1, null))
        }
        deliveryApi.printOrder(params)
    } catch (e: Throwable) {
        val tid: String?
        val httpMsg: String?
        if (e is HttpException) {
            // The server's x-tid header becomes the log's xid when present, so the entry can be
            // matched to the server request; otherwise DefaultXid.generate() supplies one.
            tid = e.response()?.headers()?.get("x-tid")
            val errorBody = e.response()?.errorBody()
            // Read at most 8 KB of the error body for the log
            httpMsg = errorBody?.source()?.use { source ->
                Buffer().let {
                    val contentLength = errorBody.contentLength()
                    // contentLength() is -1 when the length is unknown
                    val readSize = if (contentLength < 0) 8 * 1024L else minOf(8 * 1024L, contentLength)
                    source.read(it, readSize)
                    it.readUtf8()
                }
            }
        } else {
            tid = null
            httpMsg = null
        }
        val error = ApiException.fromThrowable(e)
        // The error is passed to handleApiException before logging, and showToast is passed
        // through as given.
        handleApiException(error, showToast)
        LogUtils.writeLog(
            "apiError",
            mapOf(
                "phase" to 3,
                "exception" to e::class.java.simpleName,
                "e.code" to if (e is HttpException) e.code() else "",
                "code" to error.code,
                "msg" to error.message,
                "httpMsg" to httpMsg,
                "xid" to (tid ?: DefaultXid.generate()),
                "stackTrace" to stackTrace,
            ),
            firebase = true,
        )
        DefaultXid.clear()
        // Because this returns from the function, the response code check below runs only when
        // printOrder returned normally.
        return error.toResponse()
    }
    if (response.code != 0) {
        LogUtils.writeLog(
            "apiError",
            mapOf(
                "phase" to 4,
                "code" to response.code,
                "msg" to response.msg,
                "xid" to (response.xid ?: DefaultXid.generate()),
                "stackTrace" to stackTrace,
            ),
            firebase = true,
        )
        // DefaultXid.clear() is called only after a log entry has been written, on both failure
        // paths.
        DefaultXid.clear()
    }
    return response
}
