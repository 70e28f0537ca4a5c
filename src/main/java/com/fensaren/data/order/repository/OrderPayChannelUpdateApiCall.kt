/*
 * Sends a pay-channel update for a checkout record and returns a BaseModel<Any> instead of letting
 * request failures escape. The four nullable arguments are packed into a fixed request map for
 * orderApi.orderPayChannelUpdate; the result passes through unchanged and is logged when its code
 * is non-zero. Exceptions go through the catch block, which rethrows coroutine cancellation,
 * handles 401s through AuthManager and maps everything else with ApiException into the returned
 * model. Each failure is logged as "apiError" with phase 0 when offline, 1 for a caught exception
 * and 2 for a non-zero code; the offline path reaches phase 1 too, since it throws inside the try.
 */
package com.fensaren.data.order.repository

import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.AuthManager
import http.ApiResponse
import app.log.DefaultXid
import logging.EventLogger
import okio.Buffer
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

suspend fun orderPayChannelUpdateApiCall(
    stackTrace: String,
    newPayChannel: String?,
    checkoutRecordId: String?,
    originPayChannel: String?,
    shopId: String?,
    orderRepository: OrderRepository
): BaseModel<Any>{
    // Pulls the "x-tid" header from an HTTP error response; null for non-HTTP throwables or when
    // no response exists, in which case DefaultXid.value() is logged instead.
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
        // The source is closed once read, so the error body stream is used up by this call.
        source.use { bufferedSource ->
            val buffer = Buffer()
            val contentLength = body.contentLength()
            // Example: contentLength 300 reads up to 300 bytes, 20000 is capped to 8192, and an
            // unknown length of -1 also yields 8192.
            val bytesToRead = minOf(
                8192L,
                if (contentLength >= 0L) contentLength else Long.MAX_VALUE
            )
            // Only one read is made, so the logged text can be shorter than the limit, or empty if
            // the stream has nothing left.
            bufferedSource.read(buffer, bytesToRead)
            return buffer.readUtf8()
        }
    }

    return try {
        // The thrown exception is caught below, which maps it into the returned model, so an
        // offline call never reaches the API.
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

        // Null arguments stay in the map as null values under their keys rather than being
        // dropped.
        val response = orderRepository.orderApi.orderPayChannelUpdate(
            mapOf(
                "new_pay_channel" to newPayChannel,
                "checkout_record_id" to checkoutRecordId,
                "origin_pay_channel" to originPayChannel,
                "shop_id" to shopId,
            )
        )

        // A non-zero code is logged with the server's reason, data and xid, but the response
        // itself is still returned to the caller.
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
        // Cancellation is rethrown before any handling, so a cancelled coroutine stops instead of
        // receiving a mapped error response or triggering 401 logic.
        if (e is CancellationException) throw e
        if (e is HttpException) {
            if (e.code() == 401) {
                // Without a login session any 401 logs out; with one, logout happens only if PIN
                // login is not in progress and the request's token matches the current one.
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
                        // If both the request's token and the current token are null they compare
                        // equal and the session is logged out.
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
        // Gathered only for the log entry; the caller's result is the ApiException mapping.
        val xid = extractXidForLog(e)
        val httpResponseMsg = extractHttpResponseMsgForLog(e)
        val api = ApiException.from(e)
        val mappedResponse = api.toResponse<Any>()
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
        // Returning the mapped model lets callers handle network, HTTP and other errors by its
        // code.
        mappedResponse
    }
}
