/*
 * Requests the unsettled transaction list via changeScheduleApi.unSettledTransactionList and
 * returns a BaseModel<UnSettledTransactionListModel> rather than throwing, except on coroutine
 * cancellation. Any thrown failure, including the no-network case, is mapped by
 * ApiException.fromThrowable into an error model. A 401 can trigger AuthManager.logout first. The
 * log phase is 0 when offline, 1 when an exception was caught, and 2 when the server answered with
 * a code other than 0.
 */
package com.fensaren.data.change_schedule.repository

import app.log.Defaults
import app.log.LogUtils
import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.data.change_schedule.model.UnSettledTransactionListModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.AuthManager
import http.ApiResponse
import okio.Buffer
import retrofit2.HttpException
import retrofit2.Response

/**
 * queryUnEnterTipsList 接口的错误处理函数
 *
 * @param stackTrace 调用处的堆栈信息，用于日志
 * @param repository ChangeScheduleRepository 实例
 * @param params 请求参数
 * @return 接口返回的 BaseModel<UnSettledTransactionListModel>，出错时为由异常转换得到的 BaseModel
 */
suspend fun unSettledTransactionListErrorHandler(
    stackTrace: String,
    repository: ChangeScheduleRepository,
    params: Map<String, @JvmSuppressWildcards Any?>
): BaseModel<UnSettledTransactionListModel> {
    val data = try {
        // Throwing inside try means the offline case is also converted and logged in catch, not
        // returned separately.
        if(!NetworkUtils.isConnected()){
            LogUtils.logError("apiError", mapOf("phase" to 0, "msg" to "Network disconnect", "stackTrace" to stackTrace), logBrief = true)
            throw  HttpException(ApiResponse.error<Any>(-1, null))
        }
        repository.changeScheduleApi.unSettledTransactionList(params)
    } catch (e: Throwable) {
        // Cancellation must propagate; catching Throwable would otherwise swallow it and report it
        // as an API error.
        if (e is kotlin.coroutines.cancellation.CancellationException) throw e
        // 统一检查 HTTP 401 状态码
        if (e is HttpException && e.code() == 401) {
            // A 401 is ignored while a PIN login runs, or when it came from a request with an
            // older token. Otherwise, including when not logged in, logout is called.
            if (AuthManager.isLogin()) {
                if (AuthManager.isPinLoginInProgress()) {
                    LogUtils.logError(
                        "Exception",
                        mapOf("msg" to "PIN登录进行中收到旧请求的401，已忽略",
                            "stackTrack" to stackTrace),
                    )
                } else {
                    val reqToken = e.response()?.raw()?.request
                        ?.header("Authorization")?.removePrefix("Bearer ")
                    // Compares the request's Authorization value, minus "Bearer ", with the live
                    // token. If a refresh replaced token A with B, a late 401 for A does not end
                    // the new session.
                    if (reqToken != AuthManager.getToken()) {
                        LogUtils.logError(
                            "Exception",
                            mapOf("msg" to "宽限期内收到旧请求的401，已忽略",
                                "stackTrack" to stackTrace),
                        )
                    } else {
                        AuthManager.logout()
                    }
                }
            } else {
                AuthManager.logout()
            }
        }
        // The x-tid header ties the log entry to the server request; a generated default is logged
        // when it is absent.
        val xid = if (e is HttpException) e.response()?.headers()?.get("x-tid") else null
        // 长度未知（-1）时最多读取 8192 字节
        val httpMsg = if (e is HttpException) e.response()?.errorBody()?.source()?.use { source -> val buffer = Buffer(); val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L; source.read(buffer, if (contentLength < 0L) 8192L else minOf(8192L, contentLength)); buffer.readUtf8() } else null
        val apiException = ApiException.fromThrowable(e)
        val transactionDetailErrorResponse = apiException.toResponse<UnSettledTransactionListModel>()
        LogUtils.logError("apiError",
            mapOf("phase" to 1, "exception" to "${e.javaClass.simpleName}", "e.code" to if (e is HttpException) e.code() else "", "code" to transactionDetailErrorResponse.code, "msg" to transactionDetailErrorResponse.msg,
                "httpMsg" to httpMsg, "type" to apiException.type.name, "cause" to ( e.cause?.javaClass?.simpleName ?: "null"), "xid" to (xid ?: Defaults.DefaultXid.generate()),
                "stackTrace" to stackTrace),
            logBrief = true,)
        return transactionDetailErrorResponse
    }

    // Non-zero codes are logged here, but callers still receive data unchanged.
    if (data.code != 0) {
        LogUtils.logError("apiError",
            mapOf("phase" to 2, "code" to data.code, "msg" to data.msg,
                "reason" to data.reason, "data" to data.data, "xid" to (data.xid ?: Defaults.DefaultXid.generate()),
                "stackTrace" to stackTrace),
            logBrief = true,)
    }
    return data
}
