/*
 * Sends the order-create request and turns each outcome into a BaseModel<OrderCreateResultModel>
 * for the caller instead of letting request failures escape. Control runs from a connectivity
 * check, to choosing one of two API services by barTabId, to returning the server response; any
 * throwable lands in the catch block, which handles 401s through AuthManager and then maps the
 * error with ApiException. Failures are logged as "apiError" with a phase: 0 for no network, 1 for
 * a caught exception, 2 for a non-zero response code. An offline call logs phase 0 and then,
 * because it throws inside the try, phase 1 as well.
 */
package com.fensaren.data.order.repository

import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.data.order.model.confirm.OrderCreateResultModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.AuthManager
import http.ApiResponse
import app.log.DefaultXid
import logging.EventLogger
import okio.Buffer
import retrofit2.HttpException

suspend fun orderCreateApiCall(
    stackTrace: String,
    barTabId: String?,
    orderRepository: OrderRepository,
    params: Map<String, Any>
): BaseModel<OrderCreateResultModel> {
    // Returns the "x-tid" response header of an HTTP error, or null for any other throwable or a
    // missing response; the log then falls back to DefaultXid.value().
    fun extractXidForLog(throwable: Throwable): String? {
        return (throwable as? HttpException)
            ?.response()
            ?.headers()
            ?.get("x-tid")
    }

    // Reads at most 8 KB of the error body for logging.
    fun extractHttpResponseMsgForLog(throwable: Throwable): String? {
        val httpError = throwable as? HttpException ?: return null
        val body = httpError.response()?.errorBody() ?: return null
        val source = body.source()
        // use closes the source after the read, so the error body's stream is consumed here and
        // not left open.
        source.use { bufferedSource ->
            val buffer = Buffer()
            val contentLength = body.contentLength()
            // A known length caps the read below 8192, e.g. 500 reads up to 500 bytes; an unknown
            // length (-1) becomes Long.MAX_VALUE, so the cap of 8192 wins.
            val bytesToRead = minOf(
                8192L,
                if (contentLength >= 0L) contentLength else Long.MAX_VALUE
            )
            // A single read may return fewer bytes than requested, or none at the end of the
            // stream; the log then gets a shorter or empty string.
            bufferedSource.read(buffer, bytesToRead)
            return buffer.readUtf8()
        }
    }

    return try {
        // Throwing here sends the offline case through the same catch path, so the caller gets a
        // mapped error response rather than a network call being attempted.
        if (!NetworkUtils.isConnected()) {
            EventLogger.log(
                "apiError",
                mapOf(
                    "phase" to 0,
                    "msg" to "Network disconnect",
                    "stackTrace" to stackTrace
                ),
                upload = true
            )
            throw HttpException(ApiResponse.error<String>(-1, null))
        }
        // Null, empty or whitespace-only barTabId uses orderApi; any other value sends the same
        // params to barTabApiService.
        val response = if (barTabId.isNullOrBlank()) {
            orderRepository.orderApi.orderCreate(params)
        } else {
            orderRepository.barTabApiService.orderCreate(params)
        }
        // Code 0 counts as success; a non-zero response is still returned unchanged, only logged.
        if (response.code != 0) {
            EventLogger.log(
                "apiError",
                mapOf(
                    "phase" to 2,
                    "code" to response.code,
                    "msg" to response.msg,
                    "reason" to response.reason,
                    "data" to response.data,
                    "xid" to (response.xid ?: DefaultXid.value()),
                    "stackTrace" to stackTrace
                ),
                upload = true
            )
        }
        response
    } catch (e: Throwable) {
        if (e is HttpException) {
            // Logout is skipped for a 401 when logged in with PIN login in progress, or when the
            // request carried a different token than the current one.
            if (e.code() == 401) {
                if (AuthManager.isLogin()) {
                    if (AuthManager.isPinLogin()) {
                        EventLogger.log(
                            "Exception", mapOf(
                                "msg" to "PIN登录进行中收到旧请求的401，已忽略",
                                "stackTrack" to stackTrace
                            )
                        )
                    } else {
                        // A 401 for a request sent with an outdated token is ignored.
                        val authHeader = e.response()?.raw()
                            ?.request
                            ?.header("Authorization")
                        // A missing header gives null, which differs from a non-null current
                        // token, so the 401 is ignored; a header without the "Bearer " prefix is
                        // compared as it stands.
                        val reqAccessToken = authHeader?.removePrefix("Bearer ")
                        val curAccessToken = AuthManager.getAccessToken()
                        if (reqAccessToken != curAccessToken) {
                            EventLogger.log(
                                "Exception", mapOf(
                                    "msg" to "宽限期内收到旧请求的401，已忽略",
                                    "stackTrack" to stackTrace
                                )
                            )
                        } else {
                            AuthManager.logout()
                        }
                    }
                } else {
                    AuthManager.logout()
                }
            }
        }
        // The xid and body text feed only the log; the returned value comes from the ApiException
        // mapping.
        val xid = extractXidForLog(e)
        val httpResponseMsg = extractHttpResponseMsgForLog(e)
        val api = ApiException.from(e)
        val mappedResponse = api.toResponse<OrderCreateResultModel>()
        EventLogger.log(
            "apiError",
            mapOf(
                "phase" to 1,
                "exception" to e.javaClass.simpleName,
                "e.code" to if (e is HttpException) e.code() else "",
                "code" to mappedResponse.code,
                "msg" to mappedResponse.msg,
                "httpMsg" to httpResponseMsg,
                "type" to api.type.name,
                "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                "xid" to (xid ?: DefaultXid.value()),
                "stackTrace" to stackTrace
            ),
            upload = true
        )
        mappedResponse
    }
}
