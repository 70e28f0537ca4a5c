/*
 * Calls deliveryService.uploadShopInfo and turns every failure into a logged BaseModel instead of
 * a thrown exception. The offline check, a thrown HTTP error or any other throwable all end in the
 * catch block. That block gathers diagnostics, converts the error to ApiException, logs it as
 * phase 3, clears DefaultXid and returns ae.toResponse(). A successful call whose code is nonzero
 * is logged as phase 4 and clears DefaultXid too, but it is still returned as it is.
 */
package com.fensaren.module_delivery.common.repository

import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.module_common.net.ApiException
import com.fensaren.module_common.net.handleApiException
import com.fensaren.module_common.request.base.BaseModel
import app.log.DefaultXid
import app.log.LogUtils
import okio.Buffer
import retrofit2.HttpException

suspend fun DeliveryRepository.uploadShopInfoWithErrorHandler(
    stackTrace: String,
    showToast: Boolean,
    params: Map<String, Any?>
): BaseModel<Any> {
    val res = try {
        // Being offline is logged as phase 5, then thrown as an HttpException so it goes through
        // the same conversion and phase-3 logging as a real HTTP failure.
        if (!NetworkUtils.isConnected()) {
            LogUtils.log(
                "apiError", mapOf(
                    "phase" to 5, "msg" to "Network disconnect",
                    "stackTrace" to stackTrace
                ), importance = true
            )
            val err = http.ApiResponse.error<BaseModel<Any>>(-1, null)
            throw HttpException(err)
        }
        deliveryService.uploadShopInfo(params)
    } catch (e: Throwable) {
        var xid: String? = null
        var httpMsg: String? = null
        if (e is HttpException) {
            // The response's x-tid header, when present, takes precedence over DefaultXid in the
            // phase-3 log.
            xid = e.response()?.headers()?.get("x-tid")
            // Reads at most 8192 bytes of the error body into a buffer and decodes them as UTF-8;
            // use closes the source afterwards.
            httpMsg = e.response()?.errorBody()?.source()?.use { source ->
                Buffer().also { buffer ->
                    val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
                    // An unknown length (-1) still reads up to the 8192-byte cap
                    val byteCount = if (contentLength < 0) 8192L else minOf(contentLength, 8192L)
                    source.read(buffer, byteCount)
                }.readUtf8()
            }
        }
        val ae = ApiException.from(e)
        ae.handleApiException(showToast)
        LogUtils.log(
            "apiError",
            mapOf(
                "phase" to 3,
                "exception" to e::class.java.simpleName,
                "e.code" to (if (e is HttpException) e.code() else ""),
                "code" to ae.code,
                "msg" to ae.message,
                "httpMsg" to httpMsg,
                "xid" to (xid ?: DefaultXid.get()),
                "stackTrace" to stackTrace
            ), importance = true
        )
        // 新的一轮流程
        DefaultXid.remove()
        return ae.toResponse()
    }
    // The upload can arrive and still carry a business error; any code other than 0 counts as one.
    if (res.code != 0) {
        LogUtils.log(
            "apiError", mapOf(
                "phase" to 4,
                "code" to res.code, "msg" to res.msg, "xid" to (res.xid ?: DefaultXid.get()),
                "stackTrace" to stackTrace
            ), importance = true
        )
        // 新的一轮流程
        DefaultXid.remove()
    }
    return res
}
