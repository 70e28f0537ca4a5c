/*
 * Requests a visit count from the repository's api and turns every outcome into a BaseModel, so
 * callers never see an exception. Phase 0 logs a disconnected device, phase 1 logs a thrown
 * failure with its HTTP status, body excerpt and trace id, and phase 2 logs a response whose code
 * is non-zero. A 401 is checked against AuthManager's login state and current token before any
 * logout.
 */
package com.fensaren.data.crm.repository

import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.data.crm.model.CountModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.AuthManager
import app.log.Defaults
import app.log.LogUtils
import http.ApiResponse
import okio.Buffer
import retrofit2.HttpException

// Calls the API, logs network, HTTP and server errors and turns a failure into an error model
suspend fun CRMRepository.visitCountWithErrorHandler(
    stackTrace: String,
    params: Map<String, Any?>,
): BaseModel<CountModel> {
    // Only a successful call binds response, because the catch branch returns on every path.
    val response = try {
        if (!NetworkUtils.isConnected()) {
            LogUtils.log("apiError",
                mapOf("phase" to 0, "msg" to "Network disconnect", "stackTrace" to stackTrace), showInUI = true
            )
            // The offline case is thrown inside the try on purpose, so it is turned into an error
            // model by the same catch.
            throw HttpException(ApiResponse.error<Any>(-1, null))
        }
        api.getVisitCount(params)
    } catch (e: Throwable) {
        // A 401 only ends the session when it belongs to the current token
        if (e is HttpException && e.code() == 401) {
            // When nobody is logged in, a 401 always calls logout.
            if (AuthManager.isLoggedIn()) {
                // A PIN login ignores every 401 and only logs it.
                if (AuthManager.isPinLogin()) {
                    LogUtils.log(
                        "Exception", mapOf(
                            "msg" to "PIN\u767b\u5f55\u8fdb\u884c\u4e2d\u6536\u5230\u65e7\u8bf7\u6c42\u7684401\uff0c\u5df2\u5ffd\u7565",
                            "stackTrack" to stackTrace
                        )
                    )
                } else {
                    // The Bearer prefix is stripped so the value can be compared with
                    // AuthManager.token(), and an absent header gives null.
                    val requestToken = e.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
                    // A mismatch means the 401 answered a request sent with a different token, so
                    // it is logged and the session survives.
                    if (requestToken != AuthManager.token()) {
                        LogUtils.log(
                            "Exception", mapOf(
                                "msg" to "\u5bbd\u9650\u671f\u5185\u6536\u5230\u65e7\u8bf7\u6c42\u7684401\uff0c\u5df2\u5ffd\u7565",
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

        // Without this header, the log falls back to a generated xid.
        val tid = (e as? HttpException)?.response()?.headers()?.get("x-tid")
        val httpError = e.let {
            if (it is HttpException)
                // The source is closed by use, and httpError stays null for non-HTTP failures or a
                // missing body.
                it.response()?.errorBody()?.source()?.use { source ->
                    val buffer = Buffer()
                    // The read is capped at 8192 bytes. A length of 300 asks for 300, -1 (unknown)
                    // asks for 8192, and 0 reads nothing.
                    val length = it.response()?.errorBody()?.contentLength() ?: 0L
                    // an unknown length is reported as -1
                    source.read(buffer, minOf(8192L, if (length < 0L) 8192L else length))
                    buffer.readUtf8()
                }
            else null
        }
        val apiEx = ApiException.from(e)
        // The mapped exception supplies the code and msg that are both logged and returned.
        val errorResponse = apiEx.toResponse<CountModel>()
        LogUtils.log(
            "apiError",
            mapOf(
                "phase" to 1,
                "exception" to e.javaClass.simpleName,
                "e.code" to (if (e is HttpException) e.code() else ""),
                "code" to errorResponse.code,
                "msg" to errorResponse.msg,
                "httpMsg" to httpError,
                "type" to apiEx.type.name,
                "cause" to (e.cause?.javaClass?.simpleName ?: "null"), "xid" to (tid ?: Defaults.DefaultXid.generate()),
                "stackTrace" to stackTrace
            ),
            showInUI = true,
        )
        // An early return, so the code below only runs for completed calls.
        return errorResponse
    }
    // A non-zero code is only logged; the response is still returned as is.
    if (response.code != 0) {
        LogUtils.log("apiError",
            mapOf(
                "phase" to 2,
                "code" to response.code,
                "msg" to response.msg,
                "reason" to response.reason,
                "data" to response.data,
                "xid" to (response.xid ?: Defaults.DefaultXid.generate()),
                "stackTrace" to stackTrace
            ),
            showInUI = true
        )
    }
    return response
}
