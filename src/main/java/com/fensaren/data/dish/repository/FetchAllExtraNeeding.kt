/*
 * Loads the extra-option data through api.getAllExtraOption and always hands back a BaseModel, so
 * callers check its code instead of catching errors. A call that throws first gets its 401 handled
 * and its error body read. ApiException then turns it into a response, which is logged as phase 1.
 * A call that returns a nonzero code is logged as phase 2 and returned as is.
 */
package com.fensaren.data.dish.repository

import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.data.dish.model.AllExtraOptionModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.AuthManager
import http.ApiResponse
import kotlin.coroutines.cancellation.CancellationException
import kotlin.math.min
import app.log.Defaults
import logging.EventLogger
import okio.Buffer
import retrofit2.HttpException
import retrofit2.Response

/**
 * Never throws for a failed call: any Throwable from the request other than cancellation becomes a BaseModel built by
 * ApiException, and every failure is logged as phase 0, 1 or 2.
 */
suspend fun DishRepository.fetchAllExtraNeeding(stackTrace: String, params: Map<String, Any?>): BaseModel<AllExtraOptionModel> {
    val response = try {
        // The offline check throws inside the try, so the catch below logs this case a second time
        // as phase 1 and builds the returned model from that HttpException.
        if (!NetworkUtils.isConnected()) {
            EventLogger.log("apiError", mapOf("phase" to 0, "msg" to "Network disconnect", "stackTrace" to stackTrace), important = true)
            throw HttpException(ApiResponse.error(-1, null))
        }

        api.getAllExtraOption(params)
    } catch (e: Throwable) {
        // Rethrowing keeps coroutine cancellation working; returning a model here would let a
        // cancelled caller carry on.
        if (e is CancellationException) throw e
        var xid: String? = null
        var httpMsg: String? = null
        if (e is HttpException) {
            if (e.code() == 401) {
                val authManager = AuthManager
                // Outside the grace period every 401 signs the user out; inside it, a 401 counts
                // only when the request carried the current token.
                if (!authManager.isInGracePeriod()) {
                    authManager.onUnauthorized()
                } else if (authManager.isPinLoginInProgress()) {
                    EventLogger.log("Exception", mapOf("msg" to "PIN登录进行中收到旧请求的401，已忽略", "stackTrack" to stackTrace))
                } else {
                    // A 401 for a request sent with an outdated token is ignored
                    val request = e.response()?.raw()?.request
                    val authHeader = request?.header("Authorization")
                    // A request without an Authorization header gives null here, so its 401 is
                    // ignored unless the current token is null as well.
                    if (authHeader?.removePrefix("Bearer ") != authManager.currentToken()) {
                        EventLogger.log("Exception", mapOf("msg" to "宽限期内收到旧请求的401，已忽略", "stackTrack" to stackTrace))
                    } else {
                        authManager.onUnauthorized()
                    }
                }
            }
            xid = e.response()?.headers()?.get("x-tid")
            // The source is closed by use once the text has been read.
            httpMsg = e.response()?.errorBody()?.source()?.use { source ->
                val buffer = Buffer()
                // At most 8 KiB is read: a length of 20000 gives min(8192, 20000) = 8192, an
                // unknown length also reads up to 8192, and 0 reads nothing.
                val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
                // contentLength() is -1 when the length is unknown
                source.read(buffer, if (contentLength < 0) 8 * 1024L else min(8 * 1024L, contentLength))
                buffer.readUtf8()
            }
        }
        val exception = ApiException.from(e)
        val response = exception.toResponse()
        EventLogger.log("apiError", mapOf(
            "phase" to 1,
            "exception" to e.javaClass.simpleName,
            "e.code" to if (e is HttpException) e.code() else "",
            "code" to response.code,
            "msg" to response.msg,
            "httpMsg" to httpMsg,
            "type" to exception.type.name,
            "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
            "xid" to (xid ?: Defaults.DefaultXid.get()),
            "stackTrace" to stackTrace
        ), important = true)
        // This return leaves the whole function, so the phase 2 check below only sees responses
        // the API call actually returned.
        return response
    }
    // A response with a code other than 0 is logged but passed back to the caller unchanged.
    if (response.code != 0) {
        EventLogger.log("apiError", mapOf(
            "phase" to 2,
            "code" to response.code,
            "msg" to response.msg,
            "reason" to response.reason,
            "data" to response.data,
            "xid" to (response.xid ?: Defaults.DefaultXid.get()),
            "stackTrace" to stackTrace
        ), important = true)
    }
    return response
}
