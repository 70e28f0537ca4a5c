/*
 * Fetches the non-table item list for TableRepository and turns failures of the call into a
 * BaseModel instead of an exception, except coroutine cancellation. Control passes through three
 * logged phases. Phase 0 is a connectivity check that throws into the catch block. Phase 1 is a
 * failed call, converted by ApiException into an error model. Phase 2 is a response whose code is
 * nonzero. A 401 can end the session through AuthManager.logout, but it is ignored while a PIN
 * login is in progress or when the request carried a token other than the current one.
 */
package com.fensaren.data.table.repository

import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.data.table.model.NonTableListModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.AuthManager
import app.log.Defaults
import app.log.LogUtils
import http.ApiResponse
import okio.Buffer
import retrofit2.HttpException

/**
 * stack is copied into every log entry, under the key stackTrack in the 401 entries. params go to
 * the api call unchanged.
 */
internal suspend fun TableRepository.layoutNonTableItemListErrorHandler(
    stack: String,
    params: Map<String, Any?>,
): BaseModel<NonTableListModel> {
    val res = try {
        // 网络连接检查
        if (!NetworkUtils.isConnected()) {
            LogUtils.writeLog(
                "apiError",
                mapOf("phase" to 0, "msg" to "Network disconnect", "stackTrace" to stack),
                upload = true,
            )
            // Throwing here sends the offline case down the same catch path as a failed call, so
            // it is logged again as phase 1 and converted by ApiException.fromThrowable.
            throw HttpException(ApiResponse.error(-1, null))
        }
        api.getLayoutNonTableItemList(params)
    } catch (e: Throwable) {
        // Cancellation must propagate so the coroutine really stops; swallowing it would turn it
        // into an ordinary error model.
        if (e is kotlin.coroutines.cancellation.CancellationException) throw e
        // 401 处理逻辑
        if (e is retrofit2.HttpException) {
            if (e.code() == /* Unauthorized */ 401) {
                if (AuthManager.isAuthenticated()) {
                    if (AuthManager.isPinLoginInProgress()) {
                        LogUtils.writeLog(
                            "Exception",
                            mapOf(
                                "msg" to "PIN登录进行中收到旧请求的401，已忽略",
                                "stackTrack" to stack
                            )
                        )
                    } else {
                        // reqToken is the token this failed request sent, without its Bearer
                        // prefix. It is null if the response, request or header is missing.
                        val reqToken = e.response()
                            ?.raw()
                            ?.request
                            ?.header("Authorization")
                            ?.removePrefix("Bearer ")
                        val currentToken = AuthManager.getAccessToken()
                        // A mismatch means the token changed after this request left, and logging
                        // out would end the newer session. For example, a request sent with token
                        // A that fails after a switch to B is only logged.
                        if (reqToken != currentToken) {
                            LogUtils.writeLog(
                                "Exception",
                                mapOf(
                                    "msg" to "宽限期内收到旧请求的401，已忽略",
                                    "stackTrack" to stack
                                )
                            )
                        } else {
                            AuthManager.logout()
                        }
                    }
                } else {
                    // With no authenticated session, any 401 logs out.
                    AuthManager.logout()
                }
            }
        }
        // The server's x-tid header is logged as xid; when it is absent, a generated id is logged
        // instead.
        val xTid = e.let { e ->
            if (e is retrofit2.HttpException) e.response()?.headers()?.get("x-tid") else null
        }
        // 提取HTTP错误响应体（错误信息在body中）
        val httpMsg = if (e is retrofit2.HttpException) {
            // Reads at most 8 KB of the error body, and use closes the source afterwards. A
            // contentLength of 20000 gives a limit of 8192, 300 gives 300, -1 (unknown) gives
            // 8192, and 0 gives 0, which yields an empty string. One okio read may return fewer
            // bytes than the limit.
            e.response()?.errorBody()?.source()?.use { source ->
                val buffer = Buffer()
                // 动态计算读取限制（最大8KB）
                val maxLength = 8 * 1024L
                val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
                // 长度未知（-1）时按上限读取
                val readLimit = if (contentLength < 0) maxLength else minOf(maxLength, contentLength)
                // 安全读取（避免大响应体）
                source.read(buffer, readLimit)
                buffer.readUtf8()
            }
        } else null
        // 统一处理所有异常
        val err = ApiException.fromThrowable(e)
        // The same errRes is logged and returned, so the logged code and msg match what the caller
        // receives.
        val errRes = err.toResponse<NonTableListModel>()

        LogUtils.writeLog(
            "apiError",
            mapOf(
                "phase" to 1, // 阶段标识（网络请求失败）
                "exception" to e.javaClass.simpleName,
                "e.code" to if (e is retrofit2.HttpException) e.code() else "",
                "code" to errRes.code,
                "msg" to errRes.msg, // 核心错误信息
                "httpMsg" to httpMsg, // HTTP错误详情
                "type" to err.type.name,
                "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                "xid" to (xTid ?: Defaults.DefaultXid.generate()),
                "stackTrace" to stack
            ),
            upload = true,
        )

        // Returns from the whole function, so a failed call never reaches the phase 2 check below.
        return errRes
    }
    // 业务错误日志记录
    if (res.code != 0) {
        // Only code 0 counts as success. Any other response is logged with its server reason and
        // data and then returned unchanged.
        LogUtils.writeLog(
            "apiError",
            mapOf(
                "phase" to 2, // 阶段标识（服务端返回失败）
                "code" to res.code,
                "msg" to res.msg, // 服务端错误信息
                "reason" to res.reason, // 服务端错误原因
                "data" to res.data, // 服务端返回数据（可能包含错误详情）
                "xid" to (res.xid ?: Defaults.DefaultXid.generate()), // 服务端请求ID
                "stackTrace" to stack // 调用堆栈
            ),
            upload = true,
        )
    }
    return res
}
