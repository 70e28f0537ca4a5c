/*
 * Fetches the extra options through api.getAllExtraOption and turns every outcome except
 * cancellation into a BaseModel for the caller. Thrown errors go through 401 handling, a bounded
 * read of the error body and ApiException before a phase 1 log; returned responses with a nonzero
 * code get a phase 2 log.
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

suspend fun DishRepository.fetchAllExtraOption(stackTrace: String, params: Map<String, Any?>): BaseModel<AllExtraOptionModel> {
    val response = try {
        if (!NetworkUtils.isConnected()) {
            EventLogger.log("apiError", mapOf("phase" to 0, "msg" to "Network disconnect", "stackTrace" to stackTrace), important = true)
            // Thrown here so that the path for a failed HTTP call also builds this result; the
            // offline case is then logged as both phase 0 and phase 1.
            throw HttpException(ApiResponse.error(-1, null))
        }

        api.getAllExtraOption(params)
    } catch (e: Throwable) {
        // Cancellation must propagate to the coroutine rather than be turned into an error model.
        if (e is CancellationException) throw e
        var xid: String? = null
        var httpMsg: String? = null
        if (e is HttpException) {
            if (e.code() == 401) {
                val authManager = AuthManager
                if (!authManager.isInGracePeriod()) {
                    authManager.onUnauthorized()
                } else if (authManager.isPinLoginInProgress()) {
                    EventLogger.log("Exception", mapOf("msg" to "PIN登录进行中收到旧请求的401，已忽略", "stackTrack" to stackTrace))
                } else {
                    // A 401 for a request sent with an outdated token is ignored
                    val request = e.response()?.raw()?.request
                    val authHeader = request?.header("Authorization")
                    // With no Authorization header this compares null with the current token, so
                    // the 401 is ignored unless that token is also null.
                    if (authHeader?.removePrefix("Bearer ") != authManager.currentToken()) {
                        EventLogger.log("Exception", mapOf("msg" to "宽限期内收到旧请求的401，已忽略", "stackTrack" to stackTrace))
                    } else {
                        authManager.onUnauthorized()
                    }
                }
            }
            // When the header is missing, the log falls back to Defaults.DefaultXid.
            xid = e.response()?.headers()?.get("x-tid")
            httpMsg = e.response()?.errorBody()?.source()?.use { source ->
                val buffer = Buffer()
                // An unknown length of -1 reads up to 8192 bytes; 500 reads at most 500; 20000 is
                // capped at 8192.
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
        // Returns from the function itself, skipping the phase 2 check below.
        return response
    }
    // Responses that came back with a code other than 0 are still returned unchanged after
    // logging.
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
