/*
 * Calls queryUnEnterTips through the repository's changeScheduleApi and hands back a
 * BaseModel<UnEnterTipsModel>. A failure, including having no network, becomes an error model
 * through ApiException instead of being thrown, except for coroutine cancellation. An HTTP 401 may
 * log the user out first. Logs are tagged by phase: 0 for no network, 1 for a caught exception,
 * and 2 for a response with a non-zero code.
 */
package com.fensaren.data.change_schedule.repository

import app.log.Defaults
import app.log.LogUtils
import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.data.change_schedule.model.UnEnterTipsModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.AuthManager
import http.ApiResponse
import kotlin.coroutines.cancellation.CancellationException
import okio.Buffer
import retrofit2.HttpException
import retrofit2.Response

/**
 * queryUnEnterTips 接口的错误处理函数
 *
 * @param stackTrace 调用处的堆栈信息，用于日志
 * @param repository ChangeScheduleRepository 实例
 * @param params 请求参数
 * @return 接口返回的 BaseModel<UnEnterTipsModel>，出错时为由异常转换得到的 BaseModel
 */
suspend fun unEnterTipsErrorHandler(
    stackTrace: String,
    repository: ChangeScheduleRepository,
    params: Map<String, @JvmSuppressWildcards Any?>
): BaseModel<UnEnterTipsModel> {
    val data = try {
        // The network check sits inside try, so its HttpException takes the same 401 and logging
        // path as a real request failure.
        if(!NetworkUtils.isConnected()){
            LogUtils.logError("apiError", mapOf("phase" to 0, "msg" to "Network disconnect", "stackTrace" to stackTrace), logBrief = true)
            throw  HttpException(ApiResponse.error<Any>(-1, null))
        }
        repository.changeScheduleApi.queryUnEnterTips(params)
    } catch (e: Throwable) {
        // Rethrowing keeps coroutine cancellation intact; otherwise a cancelled call would be
        // logged and returned as an error model.
        if (e is CancellationException) throw e
        // 统一检查 HTTP 401 状态码
        if (e is HttpException && e.code() == 401) {
            if (AuthManager.isLogin()) {
                if (AuthManager.isPinLoginInProgress()) {
                    LogUtils.logError(
                        "Exception",
                        mapOf("msg" to "PIN登录进行中收到旧请求的401，已忽略",
                            "stackTrack" to stackTrace),
                    )
                } else {
                    // Logout happens only if the failed request carried the current token. For
                    // example, a request sent with token A that fails after the token became B is
                    // ignored. A missing header yields null, which never equals a non-null current
                    // token.
                    val reqToken = e.response()?.raw()?.request
                        ?.header("Authorization")?.removePrefix("Bearer ")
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
                // Without a login session, any 401 logs out with no further checks.
                AuthManager.logout()
            }
        }
        val xid = if (e is HttpException) e.response()?.headers()?.get("x-tid") else null
        // 长度未知（-1）时最多读取 8192 字节
        val httpMsg = if (e is HttpException) e.response()?.errorBody()?.source()?.use { source -> val buffer = Buffer(); val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L; source.read(buffer, if (contentLength < 0L) 8192L else minOf(8192L, contentLength)); buffer.readUtf8() } else null
        val apiException = ApiException.fromThrowable(e)
        val transactionDetailErrorResponse = apiException.toResponse<UnEnterTipsModel>()
        LogUtils.logError("apiError",
            mapOf("phase" to 1, "exception" to "${e.javaClass.simpleName}", "e.code" to if (e is HttpException) e.code() else "", "code" to transactionDetailErrorResponse.code, "msg" to transactionDetailErrorResponse.msg,
                "httpMsg" to httpMsg, "type" to apiException.type.name, "cause" to ( e.cause?.javaClass?.simpleName ?: "null"), "xid" to (xid ?: Defaults.DefaultXid.generate()),
                "stackTrace" to stackTrace),
            logBrief = true,)
        return transactionDetailErrorResponse
    }

    // A response that arrived but carries a non-zero code is only logged and is still returned
    // unchanged.
    if (data.code != 0) {
        LogUtils.logError("apiError",
            mapOf("phase" to 2, "code" to data.code, "msg" to data.msg,
                "reason" to data.reason, "data" to data.data, "xid" to (data.xid ?: Defaults.DefaultXid.generate()),
                "stackTrace" to stackTrace),
            logBrief = true,)
    }
    return data
}
