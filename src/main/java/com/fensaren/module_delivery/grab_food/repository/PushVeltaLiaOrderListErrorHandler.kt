/*
 * Sends the order-list push request and hands the caller a BaseModel on both success and failure.
 * The request runs only after the network check passes; a disconnect is first logged as phase 5
 * and then thrown into the same catch as a failed request. The catch builds an ApiException from
 * the Throwable, lets handleApiException act on it with showToast, logs phase 3 and returns
 * exception.toResponse(). A reply with a nonzero code is returned as it is, after a phase 4 log.
 * DefaultXid.reset() follows each of these error logs.
 */
package com.fensaren.module_delivery.grab_food.repository

import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.module_common.net.ApiException
import com.fensaren.module_common.net.handleApiException
import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.module_delivery.common.model.VeltaLiaOrderListPushModel
import app.log.DefaultXid
import app.log.LogUtils
import http.ApiResponse
import okio.Buffer
import retrofit2.HttpException

suspend fun pushVeltaLiaOrderListErrorHandler(
    stackTrace: String,
    showToast: Boolean,
    repository: VeltaLiaRepository,
    pushVeltaLiaOrderListParamMap: Map<String?, Any?>,
): BaseModel<VeltaLiaOrderListPushModel?> {
    // models is only ever the server reply, because the catch branch returns from the function
    // early.
    val models = try {
        if (!NetworkUtils.isConnected()) {
            LogUtils.writeLog(
                eventId = "apiError", keyMap = mapOf(
                    "phase" to 5,
                    "msg" to "Network disconnect",
                    "stackTrace" to stackTrace,
                    ),
                upload = true,
            )
            // Throwing here sends a disconnect through the catch as well, so it gets a phase 3
            // entry after the phase 5 one.
            throw HttpException(
                ApiResponse.error<Any>(
                    -1,
                    null
                )
            )
        }
        repository.getDeliveryApi.getVeltaLiaOrderListPush(pushVeltaLiaOrderListParamMap)
    } catch (e: Throwable) {
        val httpException = e as? HttpException
        // The x-tid header of the failed response wins over DefaultXid in the log; it is null for
        // errors that are not HttpException.
        val xTid = httpException?.response()?.headers()?.get("x-tid")
        // use closes the error-body source once it has been read. httpMsg is null when there is no
        // HttpException or no error body.
        val httpMsg = httpException?.response()?.errorBody()?.source()?.use { source ->
            val buffer = Buffer()
            // Example: for a 20000-byte body the read asks for 8192 bytes, and for a 300-byte body
            // it asks for 300.
            val contentLength = httpException.response()?.errorBody()?.contentLength() ?: 0L
            // Reads at most 8 KiB of the error body; an unknown length (-1) also reads up to 8 KiB.
            source.read(buffer, if (contentLength < 0L) 8192L else minOf(8192L, contentLength))
            buffer.readUtf8()
        }
        // The code and message of this ApiException feed the toast handling, the log entry and the
        // returned model.
        val exception = ApiException.from(e)
        exception.handleApiException(showToast)
        LogUtils.writeLog(
            eventId = "apiError",
            keyMap = mapOf(
                "phase" to 3,
                "exception" to e.javaClass.simpleName,
                "e.code" to (httpException?.code() ?: ""),
                "code" to exception.code,
                "msg" to exception.message,
                "httpMsg" to httpMsg,
                "xid" to (xTid ?: DefaultXid.get()),
                "stackTrace" to stackTrace,
            ),
            upload = true,
        )
        // The reset comes after the log entry, which may have read DefaultXid.get() for its xid.
        DefaultXid.reset()
        return exception.toResponse()
    }
    // A nonzero code is logged as an API error, but the reply is not turned into an exception
    // response.
    if (models.code != 0) {
        LogUtils.writeLog(
            eventId = "apiError",
            keyMap = mapOf(
                "phase" to 4,
                "code" to models.code,
                "msg" to models.msg,
                "xid" to (models.xid ?: DefaultXid.get()),
                "stackTrace" to stackTrace,
            ),
            upload = true,
        )
        DefaultXid.reset()
    }
    return models
}
