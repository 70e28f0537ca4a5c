/*
 * Reports print task status through syncPrintTaskStatus and returns the server's map payload. The
 * control flow matches the receipt template call. A disconnected device triggers a thrown
 * HttpException, and non-zero business codes are logged but still returned. Every non-cancellation
 * throwable goes through the 401 checks, then the header and error-body capture, then conversion
 * to an error BaseModel<Map<String, Any>> with a phase 1 log entry.
 */
package com.fensaren.data.printer.repository

import app.log.Defaults
import app.log.LogUtils
import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.AuthManager
import http.ApiResponse
import kotlin.coroutines.cancellation.CancellationException
import okio.Buffer
import retrofit2.HttpException

/**
 * printBizParams is forwarded as-is to syncPrintTaskStatus. stackTrace only appears in log
 * entries, to tie each error back to its call site.
 */
class PrinterRepository9(private val stackTrace: String, private val repository: PrinterRepository, private val printBizParams: Map<String, Any?>) {
    suspend operator fun invoke(): BaseModel<Map<String, Any>> =
        try {
            val isAvailable = NetworkUtils.isConnected()
            if (!isAvailable) {
                LogUtils.log(
                    "apiError",
                    mapOf("phase" to 0, "msg" to "Network disconnect", "stackTrace" to stackTrace),
                    important = true
                )
                // This throw goes into the catch below, which logs phase 1 after the phase 0 entry
                // just written.
                throw HttpException(ApiResponse.error<Any>(-1, null))
            }
            val response = repository.getApi().syncPrintTaskStatus(printBizParams)
            // Phase 2 marks a request that reached the server but got a non-zero code. Control
            // still continues to return that response.
            if (response.code != 0) {
                LogUtils.log(
                    "apiError",
                    mapOf(
                        "phase" to 2,
                        "code" to response.code,
                        "msg" to response.msg,
                        "reason" to response.reason,
                        "data" to response.data,
                        "xid" to (response.xid ?: Defaults.DefaultXid.get()),
                        "stackTrace" to stackTrace
                    ),
                    important = true
                )
            }
            response
        } catch (e: Throwable) {
            // Cancellation must escape the catch-all so cancelling the coroutine is not reported
            // as an API error.
            if (e is CancellationException) throw e
            var globalXid: String? = null
            var remoteLog: String? = null
            if (e is HttpException) {
                // A 401 leads to handleUnauthorized only when it applies to the current session.
                // Inside the grace period, 401s from old requests are skipped.
                if (e.code() == 401) {
                    if (AuthManager.isInGracePeriod()) {
                        if (AuthManager.isPinLoginInProgress()) {
                            // PIN登录中，认为所有老请求都是返回401，忽略
                            LogUtils.log(
                                "Exception",
                                mapOf("msg" to "PIN登录进行中收到旧请求的401，已忽略", "stackTrack" to stackTrace)
                            )
                        } else {
                            // 此时token宽限期内，如果401的token不是当前token，忽略
                            val resToken = e.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
                            // The comparison uses the Authorization header of the request that
                            // failed, with the "Bearer " prefix removed.
                            if (resToken != AuthManager.currentToken()) {
                                LogUtils.log(
                                    "Exception",
                                    mapOf("msg" to "宽限期内收到旧请求的401，已忽略", "stackTrack" to stackTrace)
                                )
                            } else AuthManager.handleUnauthorized()
                        }
                    } else AuthManager.handleUnauthorized()
                }
                globalXid = e.response()?.headers()?.get("x-tid")
                remoteLog = e.response()?.errorBody()?.source()?.use { source ->
                    val buffer = Buffer()
                    // A missing length falls back to 0L, which requests no bytes. A negative
                    // length means unknown and requests 8192, and any other length is capped at
                    // 8192.
                    val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
                    source.read(
                        buffer,
                        if (contentLength < 0L) 8192L else minOf(8192L, contentLength)
                    ) // 根据 Content-Length 动态选择
                    buffer.readUtf8()
                }
            }
            val exception = ApiException.from(e)
            // The code and msg of the returned model come from the ApiException mapping. Both
            // fields are also written to the log below.
            val response: BaseModel<Map<String, Any>> = exception.toResponse()
            val cause = e.cause?.javaClass?.simpleName
            LogUtils.log(
                "apiError",
                mapOf(
                    "phase" to 1,
                    "exception" to e::class.java.simpleName,
                    "e.code" to (if (e is HttpException) e.code() else ""),
                    "code" to response.code,
                    "msg" to response.msg,
                    "httpMsg" to remoteLog,
                    "type" to exception.type.name,
                    "cause" to (cause ?: "null"),
                    "xid" to (globalXid ?: Defaults.DefaultXid.get()),
                    "stackTrace" to stackTrace
                ),
                important = true
            )
            response
        }
}
