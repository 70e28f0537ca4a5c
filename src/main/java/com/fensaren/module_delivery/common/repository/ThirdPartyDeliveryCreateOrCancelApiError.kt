/*
 * Creates or cancels a third-party delivery, with isCancel choosing the endpoint and params passed
 * through unchanged. The result is always a BaseModel, never a thrown error. Disconnection is
 * logged as phase 5, thrown failures as phase 3 and non-zero response codes as phase 4. Each
 * failure is logged under "apiError", and thrown failures are also passed to handleApiException.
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

internal suspend fun DeliveryRepository.thirdPartyDeliveryCreateOrCancelApiError(
    stackTrace: String,
    showToast: Boolean,
    isCancel: Boolean,
    params: Map<String, Any>,
): BaseModel<Void?> {
    val response: BaseModel<Void?> = try {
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
            // This throw is caught below, so the offline case goes through the same conversion and
            // logging as a real HTTP failure.
            throw HttpException(ApiResponse.error<Any>(-1, null))
        }
        // Both branches return BaseModel<Void?>, so one error path covers creating and cancelling;
        // the log entries do not record which one ran.
        if (isCancel) {
            deliveryApi.cancelDelivery(params)
        } else {
            deliveryApi.createDelivery(params)
        }
    } catch (e: Throwable) {
        val tid: String?
        val httpMsg: String?
        if (e is HttpException) {
            tid = e.response()?.headers()?.get("x-tid")
            val errorBody = e.response()?.errorBody()
            // Read at most 8 KB of the error body for the log
            httpMsg = errorBody?.source()?.use { source ->
                Buffer().let {
                    val contentLength = errorBody.contentLength()
                    // contentLength() is -1 when the length is unknown
                    val readSize = if (contentLength < 0) 8 * 1024L else minOf(8 * 1024L, contentLength)
                    // For an error body declared at 5000 bytes, up to 5000 are requested; for one
                    // declared at 50000 or of unknown length, up to 8192.
                    source.read(it, readSize)
                    it.readUtf8()
                }
            }
        } else {
            tid = null
            httpMsg = null
        }
        // Any Throwable is turned into an ApiException here, not only HttpException, so its code
        // and message fill the log and the returned response.
        val error = ApiException.fromThrowable(e)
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
        // Returning here means a thrown failure never reaches the code check below.
        return error.toResponse()
    }
    // A body that parsed but carries a non-zero code is treated as a failure for logging only, and
    // the response itself is returned to the caller.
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
        DefaultXid.clear()
    }
    return response
}
