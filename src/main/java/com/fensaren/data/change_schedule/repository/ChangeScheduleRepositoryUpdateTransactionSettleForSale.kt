/*
 * Posts a sale settlement update through changeScheduleApi and returns a BaseModel<Any> for every
 * outcome except cancellation, which is rethrown. A connected call returns the server model as is,
 * with a phase 2 "apiError" log when its code is nonzero. With no connection, a phase 0 event is
 * logged and an HttpException is thrown so the catch block handles it. There, a 401 may call
 * AuthManager.onUnauthorized, the error body is sampled, and ApiException.from turns the throwable
 * into the returned response, logged as phase 1.
 */
package com.fensaren.data.change_schedule.repository

import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.AuthManager
import app.log.DefaultXid
import app.log.LogUtils
import http.ApiResponse
import okio.Buffer
import retrofit2.HttpException
import retrofit2.Response
import kotlin.coroutines.cancellation.CancellationException

suspend fun ChangeScheduleRepository.updateTransactionSettleForSale(
    stackTrace: String,
    params: Map<String, Any?>
): BaseModel<Any> = try {

    if (NetworkUtils.isConnected()) {
        changeScheduleApi.updateTransactionSettleForSale(params).also { model ->
            if (model.code != 0) {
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
        // Reusing the catch path means the offline case also reaches ApiException.from and gets a
        // phase 1 log.
        throw HttpException(ApiResponse.error(-1, null))
    }
}catch (e: Throwable) {
    if (e is CancellationException) throw e

    if (e is HttpException && e.code() == 401) {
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
                // The failed request's Authorization header, minus "Bearer ", is compared with
                // AuthManager.currentToken(). Within the grace period only a match calls
                // onUnauthorized, so requests sent before a token change do not trigger it.
                val token = e.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
                // 如果token不是最新的token，就是旧token的请求，不处理。
                val newToken = AuthManager.currentToken()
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
        // The xid comes from the x-tid response header; when it is absent, a generated one is used
        // in the log.
        xid = e.response()?.headers()?.get("x-tid")
        e.response()
            ?.errorBody()
            ?.source()
            ?.use { source ->
                val maxBytes = 8192L        // 最多读取8KB
                val buffer = Buffer()
                val bodyLength = e.response()?.errorBody()?.contentLength()?:0L
                // Caps the sample at 8192 bytes. A reported length under the cap (say 512) is
                // requested as is, while -1 for an unknown length falls back to the cap.
                source.read(buffer, if (bodyLength < 0) maxBytes else minOf(maxBytes, bodyLength))
                buffer.readUtf8()
            }
    } else null

    val apiEx = ApiException.from(e)
    // The response from toResponse is the function's value; also only adds the log, where e.code
    // is blank for non-HTTP throwables.
    apiEx.toResponse<Any>().also { response ->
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
