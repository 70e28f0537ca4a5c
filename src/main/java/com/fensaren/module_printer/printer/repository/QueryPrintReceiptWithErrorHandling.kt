/*
 * Queries a print receipt through printApi with caller-supplied parameters and a call stack
 * captured by the caller, and returns the receipt wrapped in a BaseModel. It follows the same
 * three logged outcomes as the other repository calls: a disconnect found before the request, a
 * thrown failure converted by ApiException.from, or a reply carrying a non-zero code. Unlike
 * printOrder, it does not switch dispatcher, so it runs wherever the caller's coroutine runs.
 */
package com.fensaren.module_printer.printer.repository

import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.module_common.net.ApiException
import com.fensaren.module_common.net.handleApiException
import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.module_printer.printer.model.PrintReceiptModel
import app.log.Defaults
import app.log.LogUtils
import http.ApiResponse
import okio.Buffer
import retrofit2.HttpException

suspend fun PrintRepository.queryPrintReceiptWithErrorHandling(
    stackTrace: String, showToast: Boolean, params: Map<String, Any?>
): BaseModel<PrintReceiptModel> {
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
            // The thrown HttpException is caught by the catch block just below, so a disconnect is
            // logged twice: once here and again with the exception details.
            throw HttpException(ApiResponse.error<Nothing>(-1, null))
        }

        printApi.queryPrintReceipt(params)
    } catch (e: Throwable) {
        // Cancellation must propagate rather than be converted into an error response.
        if (e is kotlin.coroutines.cancellation.CancellationException) throw e
        val xid = if (e is HttpException) e.response()?.headers()?.get("x-tid") else null
        val httpMsg: String? = when (e) {
            is HttpException -> {
                // Log at most 8 KiB of the error body.
                e.response()?.errorBody()?.source()?.use { source ->
                    val buffer = Buffer()
                    // The error body is capped at 8192 bytes. A body declaring 5000 bytes reads up
                    // to 5000, and one with an unknown length reads up to 8192. use closes the
                    // source afterwards.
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
        return errorResponse.toResponse()
    }

    // A failing code does not stop the function. The receipt model is still returned after
    // logging, and the caller decides what to do with it.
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
