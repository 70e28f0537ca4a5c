/*
 * Sends a settlement update through changeScheduleApi and always yields a
 * BaseModel<SettlementListModel> instead of letting errors escape, except coroutine cancellation.
 * When online, the server model is returned unchanged and logged as an "apiError" phase 2 event if
 * its code is nonzero. When offline, a phase 0 event is logged and an HttpException is thrown into
 * the catch. The catch handles a 401 through AuthManager, samples the error body, and converts the
 * throwable with ApiException.from into the returned response, logged as phase 1.
 */
package com.fensaren.data.change_schedule.repository

import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.data.change_schedule.model.SettlementListModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.AuthManager
import app.log.DefaultXid
import app.log.LogUtils
import http.ApiResponse
import okio.Buffer
import kotlin.coroutines.cancellation.CancellationException
import retrofit2.HttpException
import retrofit2.Response

suspend fun ChangeScheduleRepository.updateServerTransactionSettle(
    stackTrace: String,
    params: Map<String, Any?>
): BaseModel<SettlementListModel> = try {

    if (NetworkUtils.isConnected()) {
        changeScheduleApi.updateServerTransactionSettle(params).also { model ->
            if (model.code != 0) {
                // A nonzero code is a server-side failure that still arrives as a normal model, so
                // it is only logged; the xid falls back to a generated one.
                LogUtils.logEvent(
                    "apiError", mapOf(
                        "phase" to 2,
                        "code" to model.code,
                        "msg" to model.msg,
                        "reason" to model.reason,
                        "data" to model.data,
                        "xid" to (model.xid ?: DefaultXid.generate()),
                        "stackTrace" to stackTrace,
                    ),
                    immediately = true
                )
            }
        }
    } else {
        LogUtils.logEvent("apiError", mapOf(
            "phase" to 0,
            "msg" to "Network disconnect",
            "stackTrace" to stackTrace),
            immediately = true)
        throw HttpException(ApiResponse.error(-1, null))
    }
}catch (e: Throwable) {
    // Rethrown so that coroutine cancellation propagates instead of being turned into an error
    // response.
    if (e is CancellationException) throw e

    if (e is HttpException && e.code() == 401) {
        // Outside the grace period every 401 calls onUnauthorized. Inside it, the 401 is ignored
        // while a PIN login runs or when it came from a stale token.
        if (AuthManager.isInGracePeriod()) {
            // 如果PIN登录进行中，忽略
            if (AuthManager.isPinLoginInProgress()) {
                LogUtils.logEvent(
                    "Exception",
                    mapOf("msg" to "PIN登录进行中收到旧请求的401，已忽略",
                        "stackTrack" to stackTrace
                    )
                )
            } else {
                val token = e.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
                // 如果token不是最新的token，就是旧token的请求，不处理。
                val newToken = AuthManager.currentToken()
                // Example: a request sent with token A fails after the current token has become B,
                // so it is ignored. A missing header gives null, which also differs from a
                // non-null current token.
                if (token != newToken) {
                    LogUtils.logEvent(
                        "Exception",
                        mapOf("msg" to "宽限期内收到旧请求的401，已忽略",
                            "stackTrack" to stackTrace
                        ))
                } else{

                    AuthManager.onUnauthorized()

                }
            }
        }
        else{
            AuthManager.onUnauthorized()
        }
    }


    var xid: String? = null
    val httpMsg = if (e is HttpException) {
        xid = e.response()?.headers()?.get("x-tid")
        e.response()
            ?.errorBody()
            ?.source()
            ?.use { source ->
                val maxBytes = 8192L        // 最多读取8KB
                val buffer = Buffer()
                val bodyLength = e.response()?.errorBody()?.contentLength()?:0L
                // Reads at most 8192 bytes: an unknown length (-1) asks for 8192, a 300-byte body
                // asks for 300, and a 20000-byte body asks for 8192. A single read call may return
                // fewer bytes.
                source.read(buffer, if (bodyLength < 0) maxBytes else minOf(maxBytes, bodyLength))
                buffer.readUtf8()
            }
    } else null

    val apiEx = ApiException.from(e)
    apiEx.toResponse<SettlementListModel>().also { response ->
        LogUtils.logEvent(
            "apiError", mapOf(
                "phase" to 1,
                "exception" to e::class.java.simpleName,
                "e.code" to (((e as? HttpException)?.code()) ?: ""),
                "code" to response.code,
                "msg" to response.msg,
                "httpMsg" to httpMsg,
                "type" to apiEx.type.name,
                "cause" to (e.cause?.let { cause -> cause::class.java.simpleName } ?: "null"),
                "xid" to (xid ?: DefaultXid.generate()),
                "stackTrace" to stackTrace,
            ),
            immediately = true
        )
    }
}
