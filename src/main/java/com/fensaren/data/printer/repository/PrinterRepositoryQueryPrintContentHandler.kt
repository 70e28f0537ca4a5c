/*
 * Fetches print content from the printer API and returns a BaseModel instead of throwing, except
 * for coroutine cancellation. Having no network is logged as phase 0 and then sent through the
 * catch path as an HttpException. There a 401 may end the session, the trace id and error body are
 * captured, and ApiException.from builds the returned model, which is logged as phase 1.
 */
package com.fensaren.data.printer.repository

import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.AuthManager
import http.ApiResponse
import app.log.Defaults
import app.log.LogUtils
import okio.Buffer
import retrofit2.HttpException
import kotlin.math.min

/**
 * 查询打印内容
 * @param stackTrace String
 * @param params Map<String, Any?>
 * @return BaseModel<Map<String, Any?>>
 */
suspend fun PrinterRepository.queryPrintContentHandler(stackTrace: String, params: Map<String, Any?>): BaseModel<Map<String, Any?>> {
    return try {
        if (!NetworkUtils.isConnected()) {
            LogUtils.log("apiError", mapOf("phase" to 0, "msg" to "Network disconnect", "stackTrace" to stackTrace), pushToBuriedTrial = true)
            throw HttpException(ApiResponse.error(-1, null))
        }
        getPrinterApi().queryPrintContent(params)
    } catch (e: Throwable) {
        // Rethrown so that cancelling the caller's coroutine is not turned into an error model.
        if (e is kotlin.coroutines.cancellation.CancellationException) throw e
        var tid: String? = null
        var msg: String? = null
        if (e is HttpException) {
            // handleUnauthorized always runs outside the grace period. Inside it, it runs only
            // when no PIN login is running and the request carried the current token, so a request
            // sent with token A that fails after token B took over is just logged.
            if (e.code() == 401) {
                if (AuthManager.isInGracePeriod()) {
                    if (AuthManager.isPinLoginInProgress()) {
                        LogUtils.log("Exception", mapOf("msg" to "PIN登录进行中收到旧请求的401，已忽略", "stackTrack" to stackTrace))
                    } else {
                        // A missing header gives null, which matches only a null current token.
                        val token = e.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
                        if (token == AuthManager.currentToken()) {
                            AuthManager.handleUnauthorized()
                        } else {
                            LogUtils.log("Exception", mapOf("msg" to "宽限期内收到旧请求的401，已忽略", "stackTrack" to stackTrace))
                        }
                    }
                } else {
                    AuthManager.handleUnauthorized()
                }
            }
            tid = e.response()?.headers()?.get("x-tid")
            // For example, a 300-byte body reads 300 bytes and a 20000-byte body reads only the
            // first 8192. With no error body, msg stays null.
            msg = e.response()?.errorBody()?.source()?.use {
                val buffer = Buffer()
                val count = e.response()?.errorBody()?.contentLength() ?: 0L
                // an unknown length is reported as -1; read up to the limit then
                it.read(buffer, if (count < 0) 8192L else min(8192L, count))
                buffer.readUtf8()
            }
        }
        val error = ApiException.from(e)
        // This return exits the function, so the phase 2 block below never runs for failures
        // handled here.
        return error.toResponse().also {
            LogUtils.log(
                "apiError", mapOf(
                    "phase" to 1,
                    "exception" to e::class.java.simpleName,
                    "e.code" to if (e is HttpException) e.code() else "",
                    "code" to it.code,
                    "msg" to it.msg,
                    "httpMsg" to msg,
                    "type" to error.type.name,
                    "cause" to (e.cause?.let { it::class.java.simpleName } ?: "null"),
                    "xid" to (tid ?: Defaults.DefaultXid.get()),
                    "stackTrace" to stackTrace,
                ),
                pushToBuriedTrial = true
            )
        }
    }.also { model ->
        if (model.code != 0) {
            // Only API calls that returned a model get here, and a code other than 0 counts as an
            // error.
            LogUtils.log(
                "apiError", mapOf(
                    "phase" to 2,
                    "code" to model.code,
                    "msg" to model.msg,
                    "reason" to model.reason,
                    "data" to model.data,
                    "xid" to (model.xid ?: Defaults.DefaultXid.get()),
                    "stackTrace" to stackTrace,
                ),
                pushToBuriedTrial = true
            )
        }
    }
}
