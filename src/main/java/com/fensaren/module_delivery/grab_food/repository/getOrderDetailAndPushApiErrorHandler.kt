/*
 * Runs the order detail push request and turns every outcome into a BaseModel. Offline and thrown
 * failures go through the catch, and server-reported errors go through the trailing also block.
 * Each error log takes its xid from the response or header, falls back to DefaultXid, and then
 * resets DefaultXid. Going offline writes two entries: phase 5 before the throw, then phase 3 from
 * the catch. A converted failure leaves the function inside the catch, so phase 4 only ever sees
 * responses that the API itself returned.
 */
package com.fensaren.module_delivery.grab_food.repository

import app.log.DefaultXid
import app.log.LogUtils
import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.module_common.net.ApiException
import com.fensaren.module_common.net.handleApiException
import com.fensaren.module_common.request.base.BaseModel
import http.ApiResponse
import okio.Buffer
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

/**
 * Calls getVeltaLiaOrderDetailPush and turns any failure into a BaseModel, so callers never see an
 * exception. Every error path is uploaded under "apiError", and each phase number marks which path
 * was taken.
 */
private suspend fun  VeltaLiaRepository.getOrderDetailAndPushApiErrorHandler(
    stackTrace: String,
    showToast: Boolean,
    pushOrderDetailParamMap: Map<String, Any>,
): BaseModel<Any> {
    return try {
        if(!NetworkUtils.isConnected()){
            LogUtils.log(
                "apiError",
                mapOf(
                    "phase" to 5,
                    "msg" to "Network disconnect",
                    "stackTrace" to stackTrace
                ),
                upload = true
            )
            // This exception is caught by the Throwable handler below, so being offline goes
            // through the same conversion, toast handling and phase 3 log as a real HTTP failure.
            throw HttpException(ApiResponse.error<Any>(-1, null))
        }
        this.deliveryApi.getVeltaLiaOrderDetailPush(pushOrderDetailParamMap)
    } catch (cancellation: CancellationException) {
        throw cancellation
    } catch (throwable: Throwable) {
        var httpErrorMsg: String? = null
        var requestXid: String? = null
        if(throwable is HttpException){
            // An x-tid header on the failed response becomes the logged xid, taking precedence
            // over DefaultXid.get().
            requestXid = throwable.response()?.headers()?.get("x-tid")
            // use closes the body source after reading; with no response or no error body,
            // httpErrorMsg stays null.
            throwable.response()?.errorBody()?.source()?.use { source ->
                val buffer = Buffer()
                // contentLength() is -1 when the length is unknown; read up to 8 KB then
                val contentLength = throwable.response()?.errorBody()?.contentLength() ?: 0L
                // Caps the read at 8192 bytes, for example length 20000 gives 8192, length 500
                // gives 500, and unknown (-1) gives 8192.
                val maxReadLength = minOf(
                    8 * 1024L,
                    if (contentLength < 0L) 8 * 1024L else contentLength
                )
                // One Okio read may return fewer bytes than requested, so httpErrorMsg can be only
                // the start of the body.
                source.read(buffer, maxReadLength)
                httpErrorMsg = buffer.readUtf8()
            }
        }
        val apiException = ApiException.fromThrowable(throwable)
        handleApiException(apiException, showToast)
        LogUtils.log(
            "apiError",
            mapOf(
                "phase" to 3,
                "exception" to throwable.javaClass.simpleName,
                "e.code" to if (throwable is HttpException) throwable.code() else "",
                "code" to apiException.code,
                "msg" to apiException.message,
                "httpMsg" to httpErrorMsg,
                "xid" to (requestXid ?: DefaultXid.get()),
                "stackTrace" to stackTrace
            ),
            upload = true
        )
        // The reset happens only after DefaultXid.get() has been read for the log entry above.
        DefaultXid.reset()
        // This return exits the whole function, not just the try expression, so the also block
        // below never runs for caught failures.
        return apiException.toResponse()
    }.also {

        // A call that completes but carries a non-zero code is logged as phase 4, and the model is
        // still returned unchanged to the caller.
        if(it.code != 0){
            LogUtils.log(
                "apiError",
                mapOf(
                    "phase" to 4,
                    "code" to it.code,
                    "msg" to it.msg,
                    "xid" to (it.xid ?: DefaultXid.get()),
                    "stackTrace" to stackTrace
                ),
                upload = true
            )
            DefaultXid.reset()
        }

    }
}
