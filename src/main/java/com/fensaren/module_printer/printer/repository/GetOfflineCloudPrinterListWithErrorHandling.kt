/*
 * Fetches the offline cloud printer list through the repository's printApi and turns every outcome
 * except coroutine cancellation into a BaseModel instead of a thrown error. A connectivity check
 * runs first, and a disconnect is logged and then thrown as an HttpException, so it takes the same
 * catch path as a real HTTP failure. The catch block collects a trace id and a bounded slice of
 * the error body, converts the throwable with ApiException.from, passes showToast on to
 * handleApiException, logs, clears Defaults.DefaultXid and returns the converted response. A reply
 * with a non-zero code is logged too but still returned, so callers must check code themselves.
 */
package com.fensaren.module_printer.printer.repository

import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.module_common.net.ApiException
import com.fensaren.module_common.net.handleApiException
import com.fensaren.module_common.request.base.BaseListModel
import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.module_printer.printer.model.OfflinePrinterModel
import app.log.Defaults
import app.log.LogUtils
import http.ApiResponse
import okio.Buffer
import retrofit2.HttpException

suspend fun PrintRepository.getOfflineCloudPrinterListWithErrorHandling(
    stackTrace: String, showToast: Boolean, params: Map<String, Any?>
): BaseModel<BaseListModel<OfflinePrinterModel>> {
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
            throw HttpException(ApiResponse.error<Nothing>(-1, null))
        }

        printApi.getOfflineCloudPrinterList(params)
    } catch (e: Throwable) {
        // Catching Throwable would otherwise swallow cancellation and hand a cancelled coroutine
        // an error response, so cancellation is rethrown before any logging.
        if (e is kotlin.coroutines.cancellation.CancellationException) throw e
        val xid = if (e is HttpException) e.response()?.headers()?.get("x-tid") else null
        val httpMsg: String? = when (e) {
            is HttpException -> {
                // Log at most 8 KiB of the error body.
                e.response()?.errorBody()?.source()?.use { source ->
                    val buffer = Buffer()
                    // The read length is the smaller of 8192 and the declared body length, and an
                    // unknown length (-1) counts as 8192. A 300-byte body reads up to 300 bytes,
                    // and a 20000-byte or unknown one reads up to 8192.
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
        // The stored xid is cleared once it has been logged, so a later failure does not report it
        // again. The success path leaves it untouched.
        Defaults.DefaultXid.clear()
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
