/*
 * Sends a business data upload through changeScheduleApi and turns every failure except coroutine
 * cancellation into a BaseModel built by ApiException, so callers check the returned code instead
 * of catching. Errors are logged in up to three phases. Phase 0 covers a missing connection before
 * the request. Phase 1 covers a caught throwable and records its HTTP status, trace id and a
 * capped error body. Phase 2 covers a completed call whose model code is not 0. A 401 logs the
 * user out through AuthManager unless PIN login is in progress, or the request carried a token
 * other than the current one.
 */
package com.fensaren.data.change_schedule.repository

import app.log.Defaults
import app.log.LogUtils
import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.AuthManager
import http.ApiResponse
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

/**
 * Yields a BaseModel; failures other than cancellation become a response instead of being thrown.
 */
private suspend fun ChangeScheduleRepository.businessDataUploadApiCall(
    stackTrace: String,
    params: Map<String, Any?>
): BaseModel<Any> {
    return try {
        if (!NetworkUtils.isConnected()) {
            LogUtils.writeLog(
                "apiError",
                mapOf("phase" to 0, "msg" to "Network disconnect", "stackTrace" to stackTrace),
                upload = true
            )
            // Throwing here sends the offline case through the same catch path as a real HTTP
            // failure, so it is also converted and logged in phase 1.
            throw HttpException(ApiResponse.error(-1, null))
        }
        changeScheduleApi.businessDataUpload(params)
    } catch (e: Throwable) {
        // Cancellation is rethrown so coroutine cancellation keeps propagating instead of becoming
        // an error response.
        if (e is CancellationException) throw e
        var xId: String? = null
        var httpMsg: String? = null
        if (e is HttpException) {
            if (e.code() == 401) {
                if (AuthManager.isLoggedIn()) {
                    if (AuthManager.isPinLoginInProgress()) {
                        LogUtils.writeLog(
                            "Exception",
                            mapOf(
                                "msg" to "PIN登录进行中收到旧请求的401，已忽略",
                                "stackTrack" to stackTrace
                            )
                        )
                    } else {
                        // This is the token the failed request was sent with. If the response or
                        // header is missing it becomes null, which counts as stale unless the
                        // current token is also null.
                        val requestToken = e.response()?.raw()
                            ?.request?.header("Authorization")?.removePrefix("Bearer ")
                        if (requestToken != AuthManager.token()) {
                            LogUtils.writeLog(
                                "Exception",
                                mapOf(
                                    "msg" to "宽限期内收到旧请求的401，已忽略",
                                    "stackTrack" to stackTrace
                                )
                            )
                        } else {
                            // Only a 401 for a request made with the current token ends the
                            // session.
                            AuthManager.logout()
                        }
                    }
                } else {
                    // A 401 while not logged in always triggers logout.
                    AuthManager.logout()
                }
            }
            xId = e.response()?.headers()?.get("x-tid")
            httpMsg = e.response()?.errorBody()?.source()?.use { source ->
                val buffer = okio.Buffer()
                val totalBytes = e.response()?.errorBody()?.contentLength() ?: 0L
                // 仅读取前8KB
                val bytesToRead = if (totalBytes < 0) 8 * 1024L else minOf(8 * 1024L, totalBytes)
                source.read(buffer, bytesToRead)
                buffer.readUtf8()
            }
        }
        val apiException = ApiException.from(e)
        val response = apiException.toResponse<Any>()
        LogUtils.writeLog(
            "apiError",
            mapOf(
                "phase" to 1,
                "exception" to e.javaClass.simpleName,
                "e.code" to (if (e is HttpException) e.code() else ""),
                "code" to response.code,
                "msg" to response.msg,
                "httpMsg" to httpMsg,
                "type" to apiException.type.name,
                "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                "xid" to (xId ?: Defaults.DefaultXid.get()),
                "stackTrace" to stackTrace
            ),
            upload = true
        )
        // This return exits the function directly, so the phase 2 check below runs only for models
        // the API call itself returned.
        return response
    }.also {
        // Code 0 is taken as success. Any other code from a completed HTTP call is logged as a
        // business-level error, with reason and data from the model.
        if (it.code != 0) {
            LogUtils.writeLog(
                "apiError",
                mapOf(
                    "phase" to 2,
                    "code" to it.code,
                    "msg" to it.msg,
                    "reason" to it.reason,
                    "data" to it.data,
                    "xid" to (it.xid ?: Defaults.DefaultXid.get()),
                    "stackTrace" to stackTrace
                ),
                upload = true
            )
        }
    }
}
