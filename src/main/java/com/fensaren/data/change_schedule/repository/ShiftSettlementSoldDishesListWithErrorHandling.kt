/*
 * Calls the sold-dishes list endpoint and returns a BaseModel even on failure instead of throwing.
 * A response with a non-zero code is logged but returned unchanged. Any throwable other than
 * cancellation goes to one catch block, which may log out on HTTP 401, collects a trace id and a
 * capped slice of the error body, and converts the throwable through ApiException. Log entries
 * carry the caller's stackTrace and a phase: 0 offline, 1 thrown, 2 non-zero code.
 */
package com.fensaren.data.change_schedule.repository

import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.data.change_schedule.model.ProductSkuModel
import com.fensaren.project_common.model.BaseListModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.AuthManager
import app.log.Defaults
import app.log.LogUtils
import http.ApiResponse
import okio.Buffer
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

suspend fun ChangeScheduleRepository.shiftSettlementSoldDishesListWithErrorHandling(
    stackTrace: String,
    params: Map<String, Any>
): BaseModel<BaseListModel<ProductSkuModel>> {
    return try {
        val isConnected = NetworkUtils.isConnected()
        // Being offline is thrown as an HttpException so the catch block builds the error model
        // for it like any failed request.
        if (!isConnected) {
            LogUtils.log(
                "apiError", mapOf(
                    "phase" to 0,
                    "msg" to "Network disconnect",
                    "stackTrace" to stackTrace
                ),
                filterWxWarn = true
            )
            throw HttpException(ApiResponse.error<Any>(-1, null))
        }
        val response = changeScheduleApi.shiftSettlementSoldDishesList(params)
        // A non-zero code is only logged here, so callers must still check code on the returned
        // model.
        if (response.code != 0) {
            LogUtils.log(
                "apiError", mapOf(
                    "phase" to 2,
                    "code" to response.code,
                    "msg" to response.msg,
                    "reason" to response.reason,
                    "data" to response.data,
                    "xid" to (response.xid ?: Defaults.generate()),
                    "stackTrace" to stackTrace
                ),
                filterWxWarn = true
            )
        }
        response
    } catch (completeThrowable: Throwable) {
        // Rethrown so coroutine cancellation propagates instead of becoming an error model.
        if (completeThrowable is CancellationException) throw completeThrowable
        var accessLogId = null as String?
        var accessLog = null as String?
        if (completeThrowable is HttpException) {
            if (completeThrowable.code() == 401 && AuthManager.isLoggedIn()) {
                if (AuthManager.isPinLogin()) {
                    // PIN登录进行中收到旧请求401，忽略该异常
                    LogUtils.log(
                        "Exception", mapOf(
                            "msg" to "PIN登录进行中收到旧请求的401，已忽略",
                            "stackTrack" to stackTrace
                        )
                    )
                } else {
                    val authHeader =
                        completeThrowable.response()?.raw()?.request?.header("Authorization")
                    val requestToken = authHeader?.removePrefix("Bearer ")
                    // Example: if the request was sent with "Bearer abc" and the saved token is
                    // now "xyz", the 401 comes from a superseded session and is ignored; only a
                    // match with the saved token logs out.
                    if (requestToken != AuthManager.getToken()) {
                        // 该请求携带的 Token 与当前已保存的 Token 不一致，说明是"宽限期内旧请求"，忽略 401
                        LogUtils.log(
                            "Exception", mapOf(
                                "msg" to "宽限期内收到旧请求的401，已忽略",
                                "stackTrack" to stackTrace
                            )
                        )
                    } else {
                        AuthManager.logout()
                    }
                }
            } else if (completeThrowable.code() == 401) {
                // A 401 while not logged in logs out without the token comparison.
                AuthManager.logout()
            }
            accessLogId = completeThrowable.response()?.headers()?.get("x-tid")
            val responseBody = completeThrowable.response()?.errorBody()
            val wxid = responseBody?.source()?.use { source ->
                val buffer = Buffer()
                val contentLength = responseBody?.contentLength() ?: 0L
                // A body of unknown length (-1) reads up to 8192 bytes, a 300-byte body reads 300,
                // and a 20000-byte body is cut to 8192.
                val maxRead = if (contentLength < 0) 8192L else minOf(8192L, contentLength)  // 最多读取 8KB
                // One read may return fewer bytes than asked, and use closes the source
                // afterwards.
                source.read(buffer, maxRead)
                buffer.readUtf8()
            }
            accessLog = wxid
        }
        // Both HTTP and non-HTTP throwables become a typed response here, which is what the
        // function returns.
        val apiException = ApiException.from(completeThrowable)
        val result = apiException.toResponse<BaseListModel<ProductSkuModel>>()
        LogUtils.log(
            "apiError", mapOf(
                "phase" to 1,
                "exception" to completeThrowable::class.java.simpleName,
                "e.code" to if (completeThrowable is HttpException) completeThrowable.code() else "",
                "code" to result.code,
                "msg" to result.msg,
                "httpMsg" to accessLog,
                "type" to apiException.type.name,
                "cause" to (completeThrowable.cause?.javaClass?.simpleName ?: "null"),
                "xid" to (accessLogId ?: Defaults.generate()),
                "stackTrace" to stackTrace
            ),
            filterWxWarn = true
        )
        result
    }
}
