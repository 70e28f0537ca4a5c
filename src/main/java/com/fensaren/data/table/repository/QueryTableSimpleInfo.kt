/*
 * Fetches a table's basic info by shop id and table code, and turns every failure except coroutine
 * cancellation into a BaseModel instead of throwing. When the device is offline it logs phase 0
 * and throws, so that case reaches the same catch path as HTTP errors. The catch path handles 401
 * through AuthManager, collects the x-tid header and up to 8KB of the error body, and builds the
 * returned model through ApiException. Every result with a non-zero code is then logged again as
 * phase 2.
 */
package com.fensaren.data.table.repository

import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.data.table.model.TableSimpleInfoModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.AuthManager
import http.ApiResponse
import app.log.DefaultXid
import app.log.LogUtils
import okio.Buffer
import retrofit2.HttpException
import kotlin.math.min

suspend fun queryTableSimpleInfo(
    stackTrace: String,
    repository: TableRepository,
    shopId: String,
    tableQrCode: String
): BaseModel<TableSimpleInfoModel> { return try {
    NetworkUtils.isConnected()
        .takeIf { it }?.let {
            repository.api.queryTableSimpleInfo(mapOf(
                "shop_id" to shopId,
                "table_code" to tableQrCode
            ))
        } ?: run {
        LogUtils.report(
            "apiError", mapOf(
                "phase" to 0,
                "msg" to "Network disconnect",
                "stackTrace" to stackTrace
            ),
            upload = true
        )
        // Throwing here lets the catch block build the error model for the offline case too.
        throw HttpException(ApiResponse.error(-1, null))
    }
}catch (e: Throwable) {
    // Cancellation must propagate so the coroutine actually stops instead of being turned into an
    // error model.
    if (e is kotlin.coroutines.cancellation.CancellationException) throw e
    var xid : String? = null
    /** 已知异常： http code 401 **/
    if (e is HttpException && e.code() == 401) {
        // During the grace period a 401 may come from a request sent before the token changed, so
        // it is checked before logging out.
        if (AuthManager.isInGracePeriod()) {
            if (AuthManager.isPinLoginInProgress()) {
                // PIN登录进行中：忽略旧请求的401
                LogUtils.report(
                    "Exception", mapOf(
                        "msg" to "PIN登录进行中收到旧请求的401，已忽略",
                        "stackTrack" to stackTrace
                    )
                )
            } else {
                // 提取请求携带的token，是否与当前Token相等
                // 不相等，说明是旧请求的延时回调： 忽略
                val requestToken = (e.response()?.raw()?.request?.header("Authorization")).run {
                    // Strips the scheme, e.g. "Bearer abc" becomes "abc", for comparison with the
                    // current token.
                    this?.removePrefix("Bearer ")
                }
                // Only a 401 carrying the current token triggers onUnauthorized; a different token
                // means a late reply to an older request.
                if (requestToken == AuthManager.currentToken()) {
                    AuthManager.onUnauthorized()
                } else {
                    LogUtils.report(
                        "Exception", mapOf(
                            "msg" to "宽限期内收到旧请求的401，已忽略",
                            "stackTrack" to stackTrace
                        )
                    )
                }
            }
        }else{
            // 已过宽限期
            AuthManager.onUnauthorized()
        }
    }
    if (e is HttpException) {
        // The server's x-tid header tags the report; DefaultXid.get() is used when it is missing.
        xid = e.response()?.headers()?.get("x-tid")
    }
    val httpErrMsg = if (e is HttpException) {
        e.response()?.errorBody()?.source()?.use { source ->
            val buffer = Buffer()
            val len = e.response()?.errorBody()?.contentLength() ?: 0L
            // 只读前8KB；长度未知时同样最多读8KB
            source.read(buffer, if (len < 0) 8192L else min(8192L, len))
            buffer.readUtf8()
        }
    }else{
        null
    }
    // ApiException classifies the throwable, and its response supplies the code and msg that
    // callers receive.
    val apiException = ApiException.from(e)
    val response = apiException.toResponse<TableSimpleInfoModel>()
    val cause = e.cause;
    LogUtils.report(
        "apiError", mapOf(
            "phase" to 1,
            "exception" to e.javaClass.simpleName,
            "e.code" to (if (e is HttpException) e.code() else ""),
            "code" to response.code,
            "msg" to response.msg,
            "httpMsg" to httpErrMsg,
            "type" to apiException.type.name,
            "cause" to (cause?.javaClass?.simpleName ?: "null"),
            "xid" to (xid ?: DefaultXid.get()),
            "stackTrace" to stackTrace
        ),
        upload = true
    )

    return response
}.also {
    // This runs on both the success and failure paths; code 0 counts as success and is not logged.
    if (it.code !=0 )
        LogUtils.report(
            "apiError", mapOf(
                "phase" to 2,
                "code" to it.code,
                "msg" to it.msg,
                "reason" to it.reason,
                "data" to it.data,
                "xid" to (it.xid ?: DefaultXid.get()),
                "stackTrace" to stackTrace
            ),
            upload = true
        )
} }
