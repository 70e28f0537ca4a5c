/*
 * Fetches receipt template details through the API that the PrinterRepository exposes, with
 * connectivity checks and structured error logging around the call. invoke throws an HttpException
 * itself when the device is offline. That exception and any failure from the API call go to one
 * catch block. The catch block first applies the 401 rules against AuthManager's grace-period and
 * PIN-login state. It then collects the x-tid header and the start of the error body, and logs
 * them with the ApiException mapping.
 */
package com.fensaren.data.printer.repository

import app.log.Defaults
import app.log.LogUtils
import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.data.printer.model.NewReceiptTemplateModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.AuthManager
import http.ApiResponse
import kotlin.coroutines.cancellation.CancellationException
import okio.Buffer
import retrofit2.HttpException

/**
 * stackTrace is used only as a field in log entries. params is passed unchanged to
 * getReceiptTemplateDetail.
 */
class PrinterRepository8(private val stackTrace: String, private val repository: PrinterRepository, val params: Map<String, Any?>) {
    suspend operator fun invoke(): BaseModel<NewReceiptTemplateModel> =
        try {
            val isAvailable = NetworkUtils.isConnected()
            if (!isAvailable) {
                LogUtils.log(
                    "apiError",
                    mapOf("phase" to 0, "msg" to "Network disconnect", "stackTrace" to stackTrace),
                    important = true
                )
                // The catch below handles this throw, so an offline call logs a phase 0 entry and
                // then a phase 1 entry before returning the mapped error model.
                throw HttpException(ApiResponse.error<Any>(-1, null))
            }
            val response = repository.getApi().getReceiptTemplateDetail(params)
            // A non-zero business code is only logged. The response still goes back to the caller
            // unchanged, so callers must check code themselves.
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
            // Rethrowing lets coroutine cancellation propagate instead of being turned into an
            // error response.
            if (e is CancellationException) throw e
            var globalXid: String? = null
            var remoteLog: String? = null
            if (e is HttpException) {
                // handleUnauthorized runs outside the grace period on every 401. Inside the grace
                // period, a 401 is ignored while PIN login is in progress, or when the request
                // carried a different token.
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
                            // A request without an Authorization header gives a null resToken.
                            // When the current token is non-null, that counts as a different
                            // token, and the 401 is ignored.
                            if (resToken != AuthManager.currentToken()) {
                                LogUtils.log(
                                    "Exception",
                                    mapOf("msg" to "宽限期内收到旧请求的401，已忽略", "stackTrack" to stackTrace)
                                )
                            } else AuthManager.handleUnauthorized()
                        }
                    } else AuthManager.handleUnauthorized()
                }
                // The x-tid response header becomes the logged xid. If the header is absent, the
                // default xid is logged instead.
                globalXid = e.response()?.headers()?.get("x-tid")
                remoteLog = e.response()?.errorBody()?.source()?.use { source ->
                    val buffer = Buffer()
                    // An unknown length of -1 requests 8192 bytes, a length of 300 requests 300,
                    // and 20000 is capped at 8192. This is a single read call, so the logged text
                    // is at most that long.
                    val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
                    source.read(
                        buffer,
                        if (contentLength < 0L) 8192L else minOf(8192L, contentLength)
                    ) // 根据 Content-Length 动态选择
                    buffer.readUtf8()
                }
            }
            // Every throwable except cancellation becomes an error BaseModel, so the caller gets a response rather
            // than the exception.
            val exception = ApiException.from(e)
            val response: BaseModel<NewReceiptTemplateModel> = exception.toResponse()
            // Only the simple class name of the direct cause is logged, and it is written as
            // "null" when there is no cause.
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
