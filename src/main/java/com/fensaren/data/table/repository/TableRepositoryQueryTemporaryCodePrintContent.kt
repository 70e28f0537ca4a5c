/*
 * Calls the temporary-code print-content endpoint through the repository's api and turns every
 * outcome into a BaseModel, so errors never escape to the caller. A connected call returns the
 * server's model. Being offline, or any thrown error, goes to handleQueryError. That handler
 * reacts to 401 responses using AuthManager's login state, reads a capped slice of the error body
 * for logging, and builds the model from ApiException. LogUtils events are tagged phase 0 for no
 * network, 1 for a caught exception and 2 for a returned model with a non-zero code.
 */
package com.fensaren.data.table.repository

import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.AuthManager
import app.log.Defaults
import app.log.LogUtils
import http.ApiResponse
import kotlin.coroutines.cancellation.CancellationException
import okio.Buffer
import retrofit2.HttpException

// 查询临时码打印内容
suspend fun TableRepository.queryTemporaryCodePrintContentHandled(
    stackTrace: String,
    params: Map<String, @JvmSuppressWildcards Any>
): BaseModel<Map<String, Any>> {
    return try {
        if (NetworkUtils.isConnected()) {
            api.queryTemporaryCodePrintContent(params)
        } else {
            LogUtils.event(
                "apiError",
                mapOf(
                    "phase" to 0,
                    "msg" to "Network disconnect",
                    "stackTrace" to stackTrace
                ),
                immediately = true
            )
            // This throw is caught by the catch below, so going offline logs phase 0 here and then
            // phase 1 in handleQueryError.
            throw HttpException(ApiResponse.error(-1, null))
        }
    } catch (e: Throwable) {
        // Rethrowing cancellation lets coroutine cancellation propagate instead of becoming an
        // error model.
        if (e is CancellationException) throw e
        // This return leaves the function directly, so the also block below runs only for models
        // the api returned.
        return handleQueryError(e, stackTrace)
    }.also {
    // A successful HTTP call can still carry a non-zero business code, which is logged here.
    if (it.code != 0) {
        LogUtils.event(
            "apiError",
            mapOf(
                "phase" to 2,
                "code" to it.code,
                "msg" to it.msg,
                "reason" to it.reason,
                "data" to it.data,
                "xid" to (it.xid ?: Defaults.xid()),
                "stackTrace" to stackTrace
            ),
            immediately = true
        )
    }
}
}

// 异常处理逻辑提取
private fun handleQueryError(e: Throwable, stackTrace: String): BaseModel<Map<String, Any>> {
    val httpEx = e as? HttpException
    // For non-HTTP errors xid stays null and the log falls back to Defaults.xid().
    val xid = httpEx?.response()?.headers()?.get("x-tid")

    val httpMsg = if (httpEx != null) {
        if (httpEx.code() == 401) {
            // 登录依赖接口，401需要额外处理
            if (AuthManager.isLoggedIn()) {

                // PIN登录进行中，且收到旧Token的401，完全忽略不处理, 相当于其401没有发生过
                if (AuthManager.isPinLoginInProgress()) {
                    LogUtils.event("Exception", mapOf(
                        "msg" to "PIN\u767b\u5f55\u8fdb\u884c\u4e2d\u6536\u5230\u65e7\u8bf7\u6c42\u7684401\uff0c\u5df2\u5ffd\u7565", "stackTrack" to stackTrace
                    ) )


                } else {

                    // 【核心逻辑】判断当前收到的401是否是针对当前Token的
                    val requestAuthHeader = httpEx.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
                    val currentToken = AuthManager.getToken()
                    // A request without an Authorization header gives null here, which matches
                    // only when getToken also returns null.
                    if (requestAuthHeader != currentToken) {
                        // 说明这个401是旧Token发出的，现在Token已经刷新，所以这个401可以忽略
                        LogUtils.event("Exception", mapOf(
                            "msg" to "\u5bbd\u9650\u671f\u5185\u6536\u5230\u65e7\u8bf7\u6c42\u7684401\uff0c\u5df2\u5ffd\u7565", "stackTrack" to stackTrace
                        ) )
                    } else {
                        // 走到这里，说明Token没变，且不是PIN登录中
                        AuthManager.clearLoginState()
                    }
                }
            } else {
                AuthManager.clearLoginState()
            }
        }

        // 提取业务响应体
        httpEx.response()?.errorBody()?.source()?.use { source ->
            val buffer = Buffer()
            // Unknown length is -1; a missing response or body gives 0, so nothing is read and
            // httpMsg is empty.
            val contentLength = httpEx.response()?.errorBody()?.contentLength() ?: 0L
            // 长度未知(-1)时按上限读取
            val byteCount = if (contentLength < 0) 8192L else minOf(8192L, contentLength)
            source.read(buffer, byteCount)
            buffer.readUtf8()
        }
    } else null

    // The returned model comes from ApiException's mapping of the throwable; the body text is only
    // logged.
    val parsedException = ApiException.from(e)
    val resp = parsedException.toResponse<Map<String, Any>>()

    LogUtils.event(
        "apiError",
        mapOf(
            "phase" to 1,
            "exception" to e.javaClass.simpleName,
            "e.code" to (httpEx?.code() ?: ""),
            "code" to resp.code,
            "msg" to resp.msg,
            "httpMsg" to httpMsg,
            "type" to parsedException.type.name,
            "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
            "xid" to (xid ?: Defaults.xid()),
            "stackTrace" to stackTrace
        ),
        immediately = true
    )

    return resp
}
