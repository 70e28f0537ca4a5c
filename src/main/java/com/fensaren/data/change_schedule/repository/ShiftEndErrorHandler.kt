/*
 * Sends the shift-end request and hands failures back as a BaseModel instead of rethrowing them.
 * The connectivity check comes first. Going offline, an HTTP error or any other throwable all end
 * in the same catch block. That block handles 401 session state, pulls out the trace id and a
 * capped error body, and maps the error through ApiException. Log phases tell the paths apart: 0
 * means offline, 2 means a reply with a non-zero code, and 1 means the exception path.
 */
package com.fensaren.data.change_schedule.repository

import app.log.Defaults
import app.log.LogUtils
import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.AuthManager
import http.ApiResponse
import okio.Buffer
import retrofit2.HttpException

//接口错误捕获类
class ShiftEndErrorHandler(
    private val stackTrace: String,
    private val repository: ChangeScheduleRepository,// 仓库
    private val params:    Map<String, @JvmSuppressWildcards Any?>,
) {
    suspend operator fun  invoke(): BaseModel<Any> = try {
        val result = if (NetworkUtils.isConnected()) repository.changeScheduleApi.shiftEnd(params) else {
            LogUtils.logEvent(
                "apiError", mapOf(
                    "phase" to 0,
                    "msg" to "Network disconnect",
                    "stackTrace" to stackTrace
                ), isReport = true
            )
            // Thrown on purpose so the offline case also reaches the catch below and is mapped and
            // reported like any other failure.
            throw HttpException(ApiResponse.error(-1, null))
        }
        if (result.code != 0) {
            LogUtils.logEvent(
                "apiError", mapOf(
                    "phase" to 2,
                    "code" to result.code,
                    "msg" to result.msg,
                    "reason" to result.reason,
                    "data" to result.data,
                    "xid" to (result.xid ?: Defaults.DefaultXid.generate()),
                    "stackTrace" to stackTrace
                ), isReport = true
            )
        }
        result
    } catch (e: Throwable) {
        //重点401错误处理
        if (e is HttpException && e.code() == 401) {
            if (AuthManager.isLoggedIn()){//如果已登录状态下收到旧请求的401 则过滤不理会（宽限期内）
                if (AuthManager.isPinLogin())
                    LogUtils.logEvent("Exception", mapOf(
                        "msg" to "PIN登录进行中收到旧请求的401，已忽略", "stackTrack" to stackTrace))
                else {
                    val header = e.response()?.raw()?.request?.header("Authorization")
                    val headerToken = header?.removePrefix("Bearer ")
                    // A request sent with an older token gets a stale 401, and it is only logged.
                    // A missing header gives null, which does not match a non-null current token,
                    // so it is ignored too. Only a 401 for the current token clears the login.
                    if (headerToken != AuthManager.getToken()) {
                        LogUtils.logEvent("Exception", mapOf(
                            "msg" to "宽限期内收到旧请求的401，已忽略", "stackTrack" to stackTrace))
                    }else AuthManager.clearLogin()
                }
            }else{//未登录状态下收到的401 则直接登出退出
                AuthManager.clearLogin()
            }
        }

        val (xid,msg) = when (e) {
            is HttpException -> {
                Pair(e.response()?.headers()?.get("x-tid") ?: null, e.response()?.errorBody()?.source()?.use { source ->
                    // 最多读取8192字节的错误响应体
                    val buffer = Buffer()
                    val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
                    // A contentLength of -1 means the length is unknown, so up to 8192 bytes are
                    // read. Otherwise the smaller value is used: 300 reads up to 300 and 20000
                    // reads up to 8192. A single read may return fewer bytes, so httpMsg can be a
                    // partial body.
                    source.read(buffer, if (contentLength < 0) 8192L else minOf(8192L, contentLength))
                    buffer.readUtf8()
                })
            }
            else -> Pair(null,null)
        }
        val apiException = ApiException.from(e)
        // The returned model comes from ApiException, not from the server body. The raw HTTP
        // status is logged separately as e.code, or as an empty string for non-HTTP errors.
        val result = apiException.toResponse<Any>(  )
        LogUtils.logEvent(
            "apiError", mapOf(
                "phase" to 1,
                "exception" to e.javaClass.simpleName,
                "e.code" to if(e is HttpException){e.code()}else{""},
                "code" to result.code,
                "msg" to result.msg,
                "httpMsg" to msg,
                "type" to apiException.type.name,
                "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                "xid" to (xid ?: Defaults.DefaultXid.generate()),
                "stackTrace" to stackTrace
            ), isReport = true
        )
        result
    }
}
