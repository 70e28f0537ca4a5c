/*
 * Sends a print-order request and reduces the reply to its integer code. The same error handling
 * is repeated in the extension functions of this package, which reach the API through the public
 * printApi field. A disconnect becomes a thrown HttpException, and any other throwable except
 * cancellation is converted with ApiException.from and logged with its trace id and a truncated
 * error body. Non-zero codes are logged but passed through. Defaults.DefaultXid serves as the
 * fallback trace id and is cleared after each logged failure.
 */
package com.fensaren.module_printer.printer.repository

import api.PrintApi
import app.lifecycle.AppStateCompanionHolder
import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.module_common.net.ApiException
import com.fensaren.module_common.net.handleApiException
import com.fensaren.module_common.request.base.BaseModel
import http.ApiResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.log.Defaults
import app.log.LogUtils
import okio.Buffer
import retrofit2.HttpException

class PrintRepository(
    val printApi: PrintApi
) : AppStateCompanionHolder() {
    /**
     * Returns the reply's code, or the code of the converted error response when the call throws.
     * 0 is the value the code below treats as success.
     */
    suspend fun printOrder(
        shopId: String,
        orderId: String? = null,
        subOrderId: String? = null,
        extendId: String? = null,
        orderLevel: String? = null,
        paperTypeList: List<String>? = listOf("customer"),
    ): Int {
        // Only shop_id is always sent. Each optional argument is added only when it is non-blank,
        // so printOrder("s1", orderId = " ") sends just shop_id.
        val params = mutableMapOf<String, Any?>(
            "shop_id" to shopId
        )

        if (!orderId.isNullOrBlank()) params["order_id"] = orderId
        if (!subOrderId.isNullOrBlank()) params["sub_order_id"] = subOrderId
        if (!extendId.isNullOrBlank()) params["extend_id"] = extendId
        if (!orderLevel.isNullOrBlank()) params["order_level"] = orderLevel
        // paperTypeList defaults to listOf("customer"). Passing null or an empty list leaves
        // paper_type_list out of the request entirely.
        if (!paperTypeList.isNullOrEmpty()) params["paper_type_list"] = paperTypeList
        // The call stack is captured once, before the switch to the IO dispatcher, and is reused
        // by every log entry below.
        val stackTrace = LogUtils.buildCallStack()
        // The network check, the request and the logging all run on Dispatchers.IO, so callers may
        // invoke printOrder from any dispatcher.
        return withContext<BaseModel<Any>>(Dispatchers.IO) {
            val response = try {
                if (!NetworkUtils.isConnected()) {
                    LogUtils.writeLog(
                        "apiError", mapOf(
                            "phase" to 5,
                            "msg" to "Network disconnect",
                            "stackTrace" to stackTrace
                        ), immediately = true
                    )
                    throw HttpException(ApiResponse.error<Nothing>(-1, null))
                }

                printApi.printOrder(params)
            } catch (e: Throwable) {
                // Rethrowing cancellation keeps withContext cancellable. Otherwise the catch-all
                // below would return an error code for a cancelled job.
                if (e is kotlin.coroutines.cancellation.CancellationException) throw e
                val xid = if (e is HttpException) e.response()?.headers()?.get("x-tid") else null
                val httpMsg: String? = when (e) {
                    is HttpException -> {
                        // Log at most 8 KiB of the error body.
                        e.response()?.errorBody()?.source()?.use { source ->
                            val buffer = Buffer()
                            // Reads up to 8192 bytes, or fewer if the body declares a smaller
                            // non-negative length. For example, a declared length of 120 reads up
                            // to 120, and a length of -1 reads up to 8192.
                            source.read(buffer, minOf(8192L, e.response()?.errorBody()?.contentLength()?.takeIf { it >= 0 } ?: 8192L))
                            buffer.readUtf8()
                        }
                    }

                    else -> null
                }
                val errorResponse = ApiException.Companion.from(e)
                // Unlike the extension functions, which take a showToast argument, this path
                // always passes true.
                errorResponse.handleApiException(true)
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
                // The converted error leaves the withContext block early, so its code becomes
                // printOrder's result.
                return@withContext errorResponse.toResponse()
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
                // The xid is cleared only after a failure is logged. A reply with code 0 keeps it.
                Defaults.DefaultXid.clear()
            }

            response
        }.let { response ->
            response.code
        }
    }
}
