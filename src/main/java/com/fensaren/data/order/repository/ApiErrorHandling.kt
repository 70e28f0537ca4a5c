/*
 * Turns API outcomes into log entries and a uniform BaseModel result. logApiErrorModel logs a
 * received response whose code is not 0 as phase 2. handleApiError converts any thrown Throwable
 * into an error BaseModel through ApiException and logs it as phase 1; for HTTP 401 it also
 * decides whether AuthManager.onUnauthorized runs. Both use the "apiError" log key and fall back
 * to DefaultXid when no xid is known.
 */
package com.fensaren.data.order.repository

import app.log.DefaultXid
import app.log.LogUtils
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.AuthManager
import okio.Buffer
import retrofit2.HttpException

/**
 * 根据后端返回的接口数据 BaseModel 判断接口是否异常，接口异常的话需要上报日志
 */
internal fun <T> BaseModel<T>.logApiErrorModel(
    stackTrace: String
) {
    // Only code 0 counts as success; any other value is logged, and nothing is thrown, so the
    // caller keeps and returns the same model.
    if (code != 0) {
        LogUtils.log(
            "apiError",
            mapOf(
                "phase" to 2,
                "code" to code,
                "msg" to msg,
                "reason" to reason,
                "data" to data,
                "xid" to (xid ?: DefaultXid.get()),
                "stackTrace" to stackTrace
            ),
            immediate = true
        )
    }
}

/**
 * 处理接口异常，捕获到的 throwable 处理成 BaseModel
 */
internal fun <T> handleApiError(
    e: Throwable,
    stackTrace: String
): BaseModel<T> {
    var xid: String? = null
    var httpMsg: String? = null
    // Only HTTP failures carry a response; any other throwable leaves xid and httpMsg null and
    // goes straight to conversion.
    if (e is HttpException) {
        if (e.code() == 401) {
            if (AuthManager.isInGracePeriod()) {
                // While a PIN login is in progress, a 401 is only logged and onUnauthorized is not
                // called.
                if (AuthManager.isPinLoginInProgress()) {
                    LogUtils.log(
                        "Exception",
                        mapOf(
                            "msg" to "PIN登录进行中收到旧请求的401，已忽略",
                            "stackTrack" to stackTrace
                        )
                    )
                } else {
                    // This is the token the failed request actually sent, read from its raw
                    // Authorization header with "Bearer " stripped; it is null when the header is
                    // absent.
                    val token = e.response()?.raw()?.request?.header("Authorization")
                        ?.removePrefix("Bearer ")
                    // A mismatch, including a null header, means the request used a token other
                    // than the current one, so it is ignored; e.g. the request sent "abc" while
                    // getToken returns "xyz".
                    if (token != AuthManager.getToken()) {
                        LogUtils.log(
                            "Exception",
                            mapOf(
                                "msg" to "宽限期内收到旧请求的401，已忽略",
                                "stackTrack" to stackTrace
                            )
                        )
                    } else {
                        AuthManager.onUnauthorized()
                    }
                }
            } else {
                // Outside the grace period, every 401 triggers onUnauthorized.
                AuthManager.onUnauthorized()
            }
        }
        xid = e.response()?.headers()?.get("x-tid")
        // use closes the error body source after the read, including when reading throws.
        httpMsg = e.response()?.errorBody()?.source()?.use { source ->
            val buffer = Buffer()
            val maxBytes = e.response()?.errorBody()?.contentLength() ?: 0L
            // contentLength() is -1 when unknown; read up to the cap then
            source.read(buffer, if (maxBytes < 0) 8192 else maxBytes.coerceAtMost(8192))
            buffer.readUtf8()
        }
    }
    // The 401 handling above never stops conversion: every throwable, 401s included, still becomes
    // an error BaseModel.
    val apiException = ApiException.from(e)
    val errorModel = apiException.toResponse<T>()
    LogUtils.log(
        "apiError",
        mapOf(
            "phase" to 1,
            "exception" to e.javaClass.simpleName,
            "e.code" to if (e is HttpException) e.code() else "",
            "code" to errorModel.code,
            "msg" to errorModel.msg,
            "httpMsg" to httpMsg,
            "type" to apiException.type.name,
            "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
            "xid" to (xid ?: DefaultXid.get()),
            "stackTrace" to stackTrace
        ),
        immediate = true
    )
    return errorModel
}
