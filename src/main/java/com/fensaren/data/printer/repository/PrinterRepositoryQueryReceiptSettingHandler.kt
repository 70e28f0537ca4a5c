/*
 * Loads the receipt template for one shop from the printer API and yields a
 * BaseModel<ReceiptTemplateModel> rather than throwing, letting only coroutine cancellation
 * escape. Three log phases mark the outcome: 0 for no network, 1 for an exception converted by
 * ApiException.from, and 2 for a returned model whose code is not 0. The offline case throws so
 * that it shares the 401, trace id and error body handling of HTTP failures.
 */
package com.fensaren.data.printer.repository

import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.data.printer.model.ReceiptTemplateModel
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
 * stackTrace is only attached to log entries, and shopId is passed unchanged to getReceiptSetting.
 */
suspend fun PrinterRepository.queryReceiptSettingHandler(stackTrace: String, shopId: String): BaseModel<ReceiptTemplateModel> {
    return try {
        if (!NetworkUtils.isConnected()) {
            LogUtils.log(
                "apiError",
                mapOf("phase" to 0, "msg" to "Network disconnect", "stackTrace" to stackTrace),
                pushToBuriedTrial = true
            )
            throw HttpException(ApiResponse.error<Any>(-1, null))
        }
        getPrinterApi().getReceiptSetting(shopId)
    } catch (e: Throwable) {
        // Cancellation must propagate, or a cancelled request would come back as an ordinary error
        // result.
        if (e is kotlin.coroutines.cancellation.CancellationException) throw e
        var tid: String? = null
        var msg: String? = null
        if (e is HttpException) {
            if (e.code() == 401) {
                // During the grace period, a 401 is ignored while a PIN login is running, and
                // otherwise it is acted on only if it answers a request made with the current
                // token. Outside the grace period, every 401 calls handleUnauthorized.
                if (AuthManager.isInGracePeriod()) {
                    if (AuthManager.isPinLoginInProgress()) {
                        LogUtils.log(
                            "Exception",
                            mapOf("msg" to "PIN登录进行中收到旧请求的401，已忽略", "stackTrack" to stackTrace)
                        )
                    } else {
                        // The header value with the Bearer prefix stripped, or null if the raw
                        // request had no Authorization header.
                        val token = e.response()?.raw()?.request?.header("Authorization")
                            ?.removePrefix("Bearer ")
                        if (token == AuthManager.currentToken()) {
                            AuthManager.handleUnauthorized()
                        } else {
                            LogUtils.log(
                                "Exception",
                                mapOf("msg" to "宽限期内收到旧请求的401，已忽略", "stackTrack" to stackTrace)
                            )
                        }
                    }
                } else {
                    AuthManager.handleUnauthorized()
                }
            }
            // The x-tid header becomes the logged xid, with Defaults.DefaultXid as the fallback
            // when it is absent.
            tid = e.response()?.headers()?.get("x-tid")
            msg = e.response()?.errorBody()?.source()?.use {
                val buffer = Buffer()
                // contentLength caps the read at 8192 bytes, and a zero-length body reads nothing
                // and yields an empty msg.
                val count = e.response()?.errorBody()?.contentLength() ?: 0L
                // an unknown length is reported as -1; read up to the limit then
                it.read(buffer, if (count < 0) 8192L else min(8192L, count))
                buffer.readUtf8()
            }
        }
        val error = ApiException.from(e)
        // Returning here bypasses the trailing also, so each failure is logged once, as phase 1.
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
