/*
 * Fetches the table filter group list for one shop through TableRepository and turns failures of
 * the call into a BaseModel instead of an exception, except coroutine cancellation. Three phases
 * are logged: phase 0 when offline, phase 1 when the call throws, and phase 2 when the server
 * answers with a nonzero code. A 401 can end the session through AuthManager.logout. It is ignored
 * while a PIN login is in progress, or when the failed request carried a token other than the
 * current one.
 */
package com.fensaren.data.table.repository

import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.data.table.model.TableFilterGroupListModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.AuthManager
import app.log.Defaults
import app.log.LogUtils
import http.ApiResponse
import okio.Buffer
import retrofit2.HttpException

/**
 * stack is only used as log context. shopId is sent as the sole request parameter, under the key
 * shopId.
 */
internal suspend fun TableRepository.tableFilterGroupListErrorHandler(
    stack: String,
    shopId: String,
): BaseModel<TableFilterGroupListModel> {
    val res = try {
        // 网络连接检查
        if (!NetworkUtils.isConnected()) {
            LogUtils.writeLog(
                "apiError",
                mapOf("phase" to 0, "msg" to "Network disconnect", "stackTrace" to stack),
                upload = true,
            )
            // The throw makes the offline case take the same catch path as a failed call, so it is
            // logged a second time as phase 1 and converted by ApiException.fromThrowable.
            throw HttpException(ApiResponse.error(-1, null))
        }
        api.getTableFilterGroupList(mapOf("shopId" to shopId))
    } catch (e: Throwable) {
        // Cancellation is rethrown so the coroutine stops instead of being logged and returned as
        // an error model.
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
                        // This is the token the failed request carried, with the Bearer prefix
                        // removed. Any missing link in the chain makes it null.
                        val reqToken = e.response()
                            ?.raw()
                            ?.request
                            ?.header("Authorization")
                            ?.removePrefix("Bearer ")
                        val currentToken = AuthManager.getAccessToken()
                        // A mismatch means the 401 answers an older token, and logging out would
                        // end a session that has since been renewed. A request sent with token A
                        // that fails after a switch to B is only logged.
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
                    // Without an authenticated session, a 401 logs out unconditionally.
                    AuthManager.logout()
                }
            }
        }
        // The x-tid response header becomes the logged xid, with a generated id used when it is
        // missing.
        val xTid = e.let { e ->
            if (e is retrofit2.HttpException) e.response()?.headers()?.get("x-tid") else null
        }
        // 提取HTTP错误响应体（错误信息在body中）
        val httpMsg = if (e is retrofit2.HttpException) {
            // The error body is read up to 8 KB and the source is closed by use. A contentLength
            // of 50000 reads 8192 bytes, 500 reads 500, unknown (-1) reads up to 8192, and 0
            // yields an empty string. A single okio read may return less than the limit.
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
        // errRes is both logged and returned, keeping the logged code and msg identical to what
        // the caller sees.
        val errRes = err.toResponse<TableFilterGroupListModel>()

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

        // Leaves the function directly, so phase 2 logging runs only for responses that actually
        // arrived.
        return errRes
    }
    // 业务错误日志记录
    if (res.code != 0) {
        // A nonzero code is treated as a server-side failure and logged with its reason and data.
        // The response is still returned as is.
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
