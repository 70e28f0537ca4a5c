/*
 * Sends an updated printer setting through printApi and returns the untyped BaseModel reply.
 * Connectivity is checked before the request. Every thrown failure except cancellation is
 * converted with ApiException.from, handled according to showToast, logged and returned as a
 * response. A reply with a non-zero code is logged and returned unchanged. Each logged failure
 * reads Defaults.DefaultXid as a fallback trace id and then clears it.
 */
package com.fensaren.module_printer.printer.repository

import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.module_common.net.ApiException
import com.fensaren.module_common.net.handleApiException
import com.fensaren.module_common.request.base.BaseModel
import app.log.Defaults
import app.log.LogUtils
import http.ApiResponse
import okio.Buffer
import retrofit2.HttpException

suspend fun PrintRepository.updatePrinterSettingWithErrorHandling(
    stackTrace: String, showToast: Boolean, params: Map<String, Any?>
): BaseModel<Any> {
    val response = try {
        val hasNetwork = NetworkUtils.isConnected()
        if (!hasNetwork) {
            LogUtils.writeLog(
                "apiError", mapOf(
                    "phase" to 5,
                    "msg" to "Network disconnect",
                    "stackTrace" to stackTrace
                ), immediately = true
            )
            // A disconnect is raised as an HttpException so it shares the conversion, handling and
            // logging of real HTTP failures in the catch block.
            throw HttpException(ApiResponse.error<Nothing>(-1, null))
        }

        printApi.updatePrinterSetting(params)
    } catch (e: Throwable) {
        if (e is kotlin.coroutines.cancellation.CancellationException) throw e
        // The x-tid response header is preferred as the trace id. Defaults.DefaultXid is used only
        // when the header or response is absent.
        val xid = if (e is HttpException) e.response()?.headers()?.get("x-tid") else null
        val httpMsg: String? = when (e) {
            is HttpException -> {
                // Log at most 8 KiB of the error body.
                e.response()?.errorBody()?.source()?.use { source ->
                    val buffer = Buffer()
                    // At most 8192 bytes are read: the smaller of 8192 and the declared length,
                    // with -1 treated as 8192.
                    source.read(buffer, minOf(8192L, e.response()?.errorBody()?.contentLength()?.takeIf { it >= 0 } ?: 8192L))
                    buffer.readUtf8()
                }
            }

            else -> null
        }
        val errorResponse = ApiException.Companion.from(e)
        errorResponse.handleApiException(showToast)
        LogUtils.writeLog(
            "apiError", mapOf(
                "phase" to 3, "exception" to e.javaClass.simpleName, "e.code" to when (e) {
                    is HttpException -> e.code()
                    else -> ""
                }, "code" to errorResponse.code, "msg" to errorResponse.message, "httpMsg" to httpMsg,
                "xid" to (xid ?: Defaults.DefaultXid.value), "stackTrace" to stackTrace
            ), immediately = true
        )
        Defaults.DefaultXid.clear()
        // Returns the converted error as a BaseModel, so callers never see the exception itself.
        return errorResponse.toResponse()
    }

    if (response.code != 0) {
        LogUtils.writeLog(
            "apiError", mapOf(
                "phase" to 4,
                "code" to response.code,
                "msg" to response.msg,
                "xid" to (response.xid ?: Defaults.DefaultXid.value),
                "stackTrace" to stackTrace
            ), immediately = true
        )
        Defaults.DefaultXid.clear()
    }

    return response
}
