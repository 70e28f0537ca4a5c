/*
 * Sends one bar tab rename request and always returns a BaseModel; only coroutine cancellation
 * escapes as an exception. invoke checks connectivity and then calls the API through the
 * repository. A reply with a non-zero code is logged as phase 2. Any throwable goes to
 * handleError, which logs phase 1 and converts it through ApiException. A 401 may also reach
 * AuthManager.onUnauthorized. Every logged event carries stackTrace so a failure can be matched to
 * its caller.
 */
package com.fensaren.data.bar_tab.repository

import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.AuthManager
import app.log.Defaults
import app.log.LogUtils
import okio.Buffer
import retrofit2.HttpException
import retrofit2.Response

/**
 * Holds the inputs for one call, and params is passed to renameBarTab unchanged.
 */
internal class BarTabRenameApiCall(
    private val stackTrace: String,
    private val repository: BarTabRepository,
    private val params: Map<String, String?>,
) {
    suspend operator fun invoke(): BaseModel<Any?> {
        val model = try {
            if (!NetworkUtils.isConnected()) {
                LogUtils.logEvent(
                    "apiError",
                    mapOf(
                        "phase" to 0,
                        "msg" to "Network disconnect",
                        "stackTrace" to stackTrace
                    ),
                    upload = true
                )
                // Throwing here sends the disconnect into the catch below, so after this phase 0
                // event it leaves through handleError like any HTTP failure.
                throw HttpException(http.ApiResponse.error(-1, null))
            }
            repository.getBarTabApi().renameBarTab(params)
        } catch (e: Throwable) {
            // Cancellation is rethrown so the coroutine can stop; turning it into an error model
            // would hide it.
            if (e is kotlin.coroutines.cancellation.CancellationException) throw e
            return handleError(e)
        }
        // A reply that arrived but has a non-zero code is only logged, and the caller still gets
        // the model unchanged.
        if (model.code != 0) {
            LogUtils.logEvent(
                "apiError",
                mapOf(
                    "phase" to 2,
                    "code" to model.code,
                    "msg" to model.msg,
                    "reason" to model.reason,
                    "data" to model.data,
                    "xid" to (model.xid ?: Defaults.DefaultXid.getXid()),
                    "stackTrace" to stackTrace
                ),
                upload = true
            )
        }
        return model
    }

    /**
     * Works in three steps: it first handles a 401, then collects the x-tid header and the error
     * body text, and finally converts the throwable and logs it.
     */
    private fun handleError(e: Throwable): BaseModel<Any?> {
        var xid: String? = null
        var httpMsg: String? = null
        if (e is HttpException) {
            if (e.code() == 401) {
                if (AuthManager.isInGracePeriod()) {
                    if (AuthManager.isPinLoginInProgress()) {
                        LogUtils.logEvent(
                            "Exception",
                            mapOf(
                                "msg" to "PIN登录进行中收到旧请求的401，已忽略",
                                "stackTrack" to stackTrace
                            )
                        )
                    } else {
                        // The token that was actually sent is read from the raw request's
                        // Authorization header. A request sent with "Bearer abc" while
                        // currentToken() is "xyz" is ignored as stale. A missing header gives
                        // null, which counts as a mismatch unless currentToken() is null too.
                        val oldToken = e.response()?.raw()
                            ?.request
                            ?.header("Authorization")
                            ?.removePrefix("Bearer ")
                        if (oldToken != AuthManager.currentToken()) {
                            //宽限期内收到旧请求的401，忽略
                            LogUtils.logEvent(
                                "Exception",
                                mapOf(
                                    "msg" to "宽限期内收到旧请求的401，已忽略",
                                    "stackTrack" to stackTrace
                                )
                            )
                        } else {
                            AuthManager.onUnauthorized()
                        }
                    }
                } else {
                    AuthManager.onUnauthorized()
                }
            }
            xid = e.response()?.headers()?.get("x-tid")
            httpMsg = e.response()?.errorBody()?.let { body ->
                body.source().use { source ->
                    val buffer = Buffer()
                    // At most 8192 bytes are requested. A 300-byte body asks for 300, a 20000-byte
                    // body or an unknown length (-1) asks for 8192, and a length of 0 yields an
                    // empty string.
                    val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
                    // contentLength is -1 when the length is unknown
                    val bytesToRead = if (contentLength < 0) 8192L else minOf(8192L, contentLength)
                    source.read(buffer, bytesToRead)
                    buffer.readUtf8()
                }
            }
        }
        // The logged code and msg come from the same model that is returned, so the log matches
        // what the caller receives.
        val apiException = ApiException.from(e)
        val data = apiException.toResponse<Any?>()
        val cause = e.cause
        LogUtils.logEvent(
            "apiError",
            mapOf(
                "phase" to 1,
                "exception" to e.javaClass.simpleName,
                "e.code" to (if (e is HttpException) e.code() else ""),
                "code" to data.code,
                "msg" to data.msg,
                "httpMsg" to httpMsg,
                "type" to apiException.type.name,
                "cause" to (cause?.javaClass?.simpleName ?: "null"),
                "xid" to (xid ?: Defaults.DefaultXid.getXid()),
                "stackTrace" to stackTrace
            ),
            upload = true
        )
        return data
    }
}
