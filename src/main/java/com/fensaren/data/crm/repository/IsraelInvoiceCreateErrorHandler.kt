/*
 * Calls the invoice-create endpoint for a shop and turns failures other than coroutine
 * cancellation into a BaseModel instead of throwing. Control runs from an offline check to the API
 * call. On failure it handles a 401, collects the x-tid header and up to 8192 bytes of error body,
 * then converts the exception through ApiException. Each stage logs to file under "apiError" with
 * phase 0, 1 or 2.
 */
package com.fensaren.data.crm.repository

import app.log.Defaults
import app.log.LogUtils
import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.data.crm.model.IsraelInvoiceCreateModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.AuthManager
import retrofit2.Response
import http.ApiResponse
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

suspend fun CRMRepository.israelInvoiceCreateErrorHandler(
    stackTrace: String,
    shopId: String,
    model: IsraelInvoiceCreateModel,
): BaseModel<Any> {
    // Coroutine cancellation is rethrown; any other Throwable is turned into a response.
    return try {
        // The HttpException thrown here is caught by the Throwable branch below, so an offline
        // device reaches the caller as a mapped response.
        if (!NetworkUtils.isConnected()) {
            LogUtils.log(
                "apiError", mapOf(
                    "phase" to 0,
                    "msg" to "Network disconnect", "stackTrace" to stackTrace,
                ), saveToFile = true
            )
            throw HttpException(ApiResponse.error(-1, null))
        }
        api.israelInvoiceCreate(shopId, model)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Throwable) {
        var httpMsg: String? = null
        var xid: String? = null
        if (e is HttpException) {

            if (e.code() == 401) {
                // token过期，需要重新登陆
                if (AuthManager.isLoggedIn()) {
                    // pin体系登陆中
                    if (AuthManager.isPinLoginInProgress()) {
                        LogUtils.log(
                            "Exception", mapOf(
                                "msg" to "PIN登录进行中收到旧请求的401，已忽略",
                                "stackTrack" to stackTrace
                            )
                        )
                    } else {
                        // 请求携带的token与当前token一致时重登，否则忽略这个401，
                        // 防止宽限期内，早期请求的401到达时再触发一次登出
                        val oldToken =
                            e.response()?.raw()?.request?.header("Authorization")
                                ?.removePrefix("Bearer ")
                        // Example: a request sent with "Bearer abc" while the current token is
                        // "def" compares "abc" with "def", so the 401 is only logged. A request
                        // with no Authorization header gives null here, which also differs from
                        // any non-null current token.
                        if (oldToken != AuthManager.currentToken()) {
                            LogUtils.log(
                                "Exception", mapOf(
                                    "msg" to "宽限期内收到旧请求的401，已忽略",
                                    "stackTrack" to stackTrace
                                )
                            )
                        } else {
                            AuthManager.relogin()
                        }
                    }
                } else {
                    // With no logged-in session there is no token to compare, so any 401 relogs
                    // in.
                    AuthManager.relogin()
                }
            }



            // This value is used only for the phase 1 log, which falls back to the default xid
            // when the header is missing.
            xid = e.response()?.headers()?.get("x-tid")
            httpMsg = e.response()?.errorBody()?.source()?.use { source ->
                val buffer = okio.Buffer()
                val maxBytes = 8192L
                // Example: a length of 200 reads up to 200 bytes, 20000 is capped at 8192, and 0
                // reads nothing, giving an empty string. read() may return fewer bytes than asked,
                // so httpMsg can be a prefix. The use block closes the source afterwards.
                val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
                // an unknown length (-1) would make read() throw
                val bytesToRead =
                    if (contentLength < 0L) maxBytes else maxBytes.coerceAtMost(contentLength)
                source.read(buffer, bytesToRead)
                buffer.readUtf8()
            }
        }
        val apiException = ApiException.from(e)
        // This return leaves the function from inside catch, so the trailing also never sees error
        // responses.
        return apiException.toResponse<Any>().also {
            LogUtils.log(
                "apiError", mapOf(
                    "phase" to 1,
                    "exception" to e::class.java.simpleName,
                    "e.code" to ((e as? HttpException)?.code()
                        ?: ""),
                    "code" to it.code,
                    "msg" to it.msg,
                    "httpMsg" to httpMsg,
                    "type" to apiException.type.name,
                    "cause" to (e.cause?.let { "${it::class.java.simpleName}" }
                        ?: "null"),
                    "xid" to (xid ?: Defaults.DefaultXid.value()),
                    "stackTrace" to stackTrace,
                ), saveToFile = true
            )
        }
    }.also {
        // Only results of calls that completed reach here. Code 0 counts as success, and any other
        // code is logged with the response's own xid.
        if (it.code != 0) {
            LogUtils.log(
                "apiError", mapOf(
                    "phase" to 2,
                    "code" to it.code,
                    "msg" to it.msg,
                    "reason" to it.reason,
                    "data" to it.data,
                    "xid" to (it.xid ?: Defaults.DefaultXid.value()),
                    "stackTrace" to stackTrace,
                ), saveToFile = true
            )
        }
    }
}
