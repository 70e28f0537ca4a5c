package com.fensaren.data.table.repository

import app.log.Defaults
import app.log.LogUtils
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.AuthManager
import okio.Buffer
import retrofit2.HttpException

/**
 * Turns any failure into an error BaseModel and may log out on HTTP 401. It always writes one
 * phase 1 log entry and returns what ApiException.toResponse builds.
 */
internal fun <T> handleApiError(e: Throwable, stackTrace: String): BaseModel<T> {
    // 401 处理
    if (e is HttpException && e.code() == 401) {
        if (AuthManager.isLoggedIn()) {
            // Logged-out users are always logged out on a 401. During PIN login, 401s are only
            // logged.
            if (AuthManager.isPinLoginInProgress()) {
                // PIN 登录进行中，旧请求的 401 忽略
                LogUtils.ErrorLoggerInstance.log(
                    tag = "Exception",
                    msgMap = mapOf("msg" to "PIN登录进行中收到旧请求的401，已忽略", "stackTrack" to stackTrace)
                )
            } else {
                // 从 HTTP 401 响应的实际请求头中解析 token，与当前账号 token 比较：
                // 不同 → 旧请求，忽略，不登出
                // 相同 → 当前账号 token 被服务端拒绝，执行登出
                val requestAuthHeader = e.response()?.raw()
                    ?.request?.header("Authorization")?.removePrefix("Bearer ")
                val currentToken = AuthManager.getToken()
                // A request with no Authorization header compares as null, so it logs out only
                // when getToken() also returns null.
                if (requestAuthHeader != currentToken) {
                    LogUtils.ErrorLoggerInstance.log(
                        tag = "Exception",
                        msgMap = mapOf("msg" to "宽限期内收到旧请求的401，已忽略", "stackTrack" to stackTrace)
                    )
                } else {
                    AuthManager.logout()
                }
            }
        } else {
            AuthManager.logout()
        }
    }

    // 构建错误日志
    val tid = (e as? HttpException)?.response()?.headers()?.get("x-tid")
    // Reads at most 8192 bytes of the error body, or less when contentLength is smaller. use
    // closes the source. There is no text when the body is absent.
    val httpMsg = (e as? HttpException)?.run {
        response()?.errorBody()?.source()?.use { source ->
            Buffer()
                .apply { source.read(this, (response()?.errorBody()?.contentLength() ?: 0L).coerceAtMost(8192L)) }
                .readUtf8()
        }
    }
    val apiException = ApiException.fromThrowable(e)
    val errorResponse = apiException.toResponse<T>()
    // If the x-tid header is missing, a generated xid still lets this entry be traced.
    LogUtils.ErrorLoggerInstance.log(
        tag = "apiError",
        msgMap = mapOf(
            "phase" to 1,
            "exception" to e::class.java.simpleName,
            "e.code" to ((e as? HttpException)?.code() ?: ""),
            "code" to errorResponse.code,
            "msg" to errorResponse.msg,
            "httpMsg" to httpMsg,
            "type" to apiException.type.name,
            "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
            "xid" to (tid ?: Defaults.DefaultXid.generate()),
            "stackTrace" to stackTrace
        ),
        endLog = true
    )
    return errorResponse
}
