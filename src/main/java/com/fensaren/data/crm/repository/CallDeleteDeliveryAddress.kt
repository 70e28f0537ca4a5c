/*
 * Deletes a delivery address described by a caller-supplied parameter map and returns a
 * BaseModel<Any>, with the same failure handling as the customer lookup by phone. The offline
 * check throws into the catch block. A response with a nonzero code is logged as phase 2 and
 * passed through. Every caught throwable is checked for a 401, its error body and trace id are
 * captured, it is logged as phase 1, and it is converted into the returned response by
 * ApiException.
 */
package com.fensaren.data.crm.repository

import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.AuthManager
import app.log.Defaults
import app.log.LogUtils
import http.ApiResponse
import okio.Buffer
import retrofit2.HttpException

suspend fun callDeleteDeliveryAddress(
    stackTrace: String,
    repository: CRMRepository,
    params: Map<String, Any>,
): BaseModel<Any> {
    return try {
        // The throw here reuses the catch path, so an offline delete produces a phase 0 event
        // followed by a phase 1 event.
        if (!NetworkUtils.isConnected()) {
            LogUtils.logEvent(
                "apiError", mapOf(
                    "phase" to 0,
                    "msg" to "Network disconnect",
                    "stackTrace" to stackTrace
                ),
                report = true
            )
            throw HttpException(ApiResponse.error<Any>(-1, null))
        }
        // params goes to the API as given; this function neither checks nor adds keys.
        val apiResponse = repository.api.deleteDeliveryAddress(params)

        // 只在错误时记录详细错误信息
        if (apiResponse.code != 0) {
            LogUtils.logEvent(
                "apiError", mapOf(
                    "phase" to 2,
                    "code" to apiResponse.code,
                    "msg" to apiResponse.msg,
                    "reason" to apiResponse.reason,
                    "data" to apiResponse.data,
                    "xid" to (apiResponse.xid ?: Defaults.xid()),
                    "stackTrace" to stackTrace
                ),
                report = true
            )
        }

        apiResponse

    } catch (t: Throwable) {
        var error: String? = null
        var xid: String? = null

        if (t is HttpException) {
            if (t.code() == 401) {
                // PIN 登录进行中收到的旧 401 → 直接忽略
                if (AuthManager.isReauthenticating()) {
                    if (AuthManager.isPinLoginInProgress()) {
                        LogUtils.logEvent(
                            "Exception",
                            mapOf("msg" to "PIN登录进行中收到旧请求的401，已忽略", "stackTrack" to stackTrace)
                        )
                    } else {
                        // 宽限期中：仅当 Authorization header 与当前 token 不一致时才忽略，
                        // 当前 token 产生的 401 正常处理
                        val authHeader = t.response()?.raw()?.request
                            ?.header("Authorization")?.removePrefix("Bearer ")
                        // A matching token means the current credentials were rejected, so
                        // onUnauthorized still runs during the grace period.
                        if (authHeader != AuthManager.currentToken()) {
                            LogUtils.logEvent(
                                "Exception",
                                mapOf("msg" to "宽限期内收到旧请求的401，已忽略", "stackTrack" to stackTrace)
                            )
                        } else {
                            AuthManager.onUnauthorized()
                        }
                    }
                } else {
                    AuthManager.onUnauthorized()
                }
            }

            xid = t.response()?.headers()?.get("x-tid")
            // Example: an error body of contentLength 50 gives peekLen 50, so up to 50 bytes are
            // read. A length over 8192, or -1 for unknown, is capped at 8192. If there is no
            // response or body, error stays null and httpMsg logs null.
            error = t.response()?.errorBody()?.source()?.use { source ->
                val buffer = Buffer()
                // 长度未知（-1）时按上限读取
                val peekLen = minOf(
                    8192L,
                    (t.response()?.errorBody()?.contentLength() ?: 0L).let { if (it < 0L) 8192L else it }
                )
                source.read(buffer, peekLen)
                buffer.readUtf8()
            }
        }

        val apiException = ApiException.from(t)
        // Failures are returned as data instead of thrown. Callers tell them apart by the
        // converted code rather than by catching.
        val errorResponse = apiException.toResponse<Any>()

        // The cause field names the wrapped exception class, or the string "null" when there is
        // none.
        LogUtils.logEvent(
            "apiError", mapOf(
                "phase" to 1,
                "exception" to t.javaClass.simpleName,
                "e.code" to if (t is HttpException) t.code() else "",
                "code" to errorResponse.code,
                "msg" to errorResponse.msg,
                "httpMsg" to error,
                "type" to apiException.type.name,
                "cause" to (t.cause?.javaClass?.simpleName ?: "null"),
                "xid" to (xid ?: Defaults.xid()),
                "stackTrace" to stackTrace
            ),
            report = true
        )

        errorResponse
    }
}
